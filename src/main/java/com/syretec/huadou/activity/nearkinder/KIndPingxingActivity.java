/*
 * Collects four 1–5 star ratings for the school named in the "name" extra and posts them. Each
 * rating change recomputes the mean shown in scoreText and sets a word label for the bar that
 * changed. submitRating requires all four bars to be nonzero, builds a Star holding a StarObj, and
 * posts it as JSON with the session userID and the "schoolID" extra. On a "success" flag it sets
 * RESULT_OK and closes, so the caller can tell that a rating was saved.
 */
package com.syretec.huadou.activity.nearkinder;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.Star;
import com.syretec.huadou.bean.StarObj;
import com.syretec.huadou.bean.StateBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class KIndPingxingActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    private RatingBar rb1;
    private RatingBar rb2;
    private RatingBar rb3;
    private RatingBar rb4;
    private TextView scoreText;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView submit;
    private String name;
    private TextView tvName;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_pingxing);
    }

    @Override@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rb1 = (RatingBar) findViewById(R.id.rb_1);
        rb2 = (RatingBar) findViewById(R.id.rb_2);
        rb3 = (RatingBar) findViewById(R.id.rb_3);
        rb4 = (RatingBar) findViewById(R.id.rb_4);
        tv1 = (TextView) findViewById(R.id.tv_1);
        tv2 = (TextView) findViewById(R.id.tv_2);
        tv3 = (TextView) findViewById(R.id.tv_3);
        tv4 = (TextView) findViewById(R.id.tv_4);
        scoreText = (TextView) findViewById(R.id.tv_score);
        submit = (TextView) findViewById(R.id.tv_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
            }
        });


        // One listener serves all four bars; onRatingChanged uses the bar's id to choose which
        // label to update.
        rb1.setOnRatingBarChangeListener(this);
        rb2.setOnRatingBarChangeListener(this);
        rb3.setOnRatingBarChangeListener(this);
        rb4.setOnRatingBarChangeListener(this);

        name = getIntent().getStringExtra("name");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(name);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The mean covers all four bars, unrated ones counting 0. Example: ratings 5, 4, 3, 4 give
        // 16 / 4 = 4.0, shown as "4.0"; submitRating later parses this text back into the overall
        // score.
        float score = (rb1.getRating() + rb2.getRating() + rb3.getRating() + rb4.getRating()) / 4;
        scoreText.setText("" + score);
        // Only the exact whole values 1 to 5 set a label; any other value, such as 0 or a half
        // step, leaves that label as it was.
        switch (ratingBar.getId()) {
            case R.id.rb_1:
                if (rating == 5) {
                    tv1.setText("优美");
                } else if (rating == 4) {
                    tv1.setText("良好");

                } else if (rating == 3) {
                    tv1.setText("一般");
                } else if (rating == 2) {
                    tv1.setText("较差");
                } else if (rating == 1) {
                    tv1.setText("差");
                }
                break;

            case R.id.rb_2:
                if (rating == 5) {
                    tv2.setText("一流");
                } else if (rating == 4) {
                    tv2.setText("优秀");
                } else if (rating == 3) {
                    tv2.setText("良好");
                } else if (rating == 2) {
                    tv2.setText("一般");
                } else if (rating == 1) {
                    tv2.setText("差");
                }

                break;

                case R.id.rb_3:
                if (rating == 1) {
                    tv3.setText("差");
                } else if (rating == 2) {
                    tv3.setText("一般");
                } else if (rating == 3) {
                    tv3.setText("标准");
                } else if (rating == 4) {
                    tv3.setText("较完整");
                } else if (rating == 5) {
                    tv3.setText("完善");
                }
                break;

            // rb_4 has no break and runs into default, which only breaks, so the effect is the
            // same as for the other bars.
            case R.id.rb_4:
                if (rating == 1) {
                    tv4.setText("单一");
                } else if (rating == 2) {
                    tv4.setText("一般");
                } else if (rating == 3) {
                    tv4.setText("标准");
                } else if (rating == 4) {
                    tv4.setText("较丰富");
                } else if (rating == 5) {
                    tv4.setText("丰富");
                }

            default:
                break;
        }
    }

    private void submitRating() {
        // A rating of 0 means the bar was never set, so any unrated bar blocks the submit.
        if (rb1.getRating() == 0 || rb2.getRating() == 0 || rb3.getRating() == 0 || rb4.getRating() == 0) {
            ToastUtil.showToast("请至少给幼儿园评价一颗星哦");
            return;
        }
        StarObj starObj = new StarObj();
        // By this point all four bars are nonzero and onRatingChanged has written a number such as
        // "4.0" to scoreText, so the parse gets a numeric string.
        starObj.starScrous = (float) Double.parseDouble(scoreText.getText().toString().trim());
        // The int casts drop any fraction, so a bar at 3.5 would be sent as 3.
        starObj.star1Scrous = (int) rb1.getRating();
        starObj.star2Scrous = (int) rb2.getRating();
        starObj.star3Scrous = (int) rb3.getRating();
        starObj.star4Scrous = (int) rb4.getRating();
        Star star = new Star();
        star.starObj = starObj;
        star.userID = NearKinderSession.getUserId();
        star.schoolID = getIntent().getStringExtra("schoolID");
        OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/evaluationStar").headers("userID", NearKinderSession.getUserId())
                .headers("token", NearKinderSession.getToken()).tag(this)
                .upJson(JsonUtils.toJson(star))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response);
                    }

                    public void handleResponse(String s, Call call, Response response) {
                        LogUtils.d("score-----" + s);
                        // Non-200 replies fall through with no toast; only a 200 body is parsed
                        // for its flag.
                        if (response.code() == 200) {
                            StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                            // Only the exact flag "success" counts; any other flag shows a failure
                            // toast and keeps the screen open for another try.
                            if (bean.flag.equals("success")) {
                                ToastUtil.showToast("评星成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {

                                ToastUtil.showToast("评星失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Transport errors only show a toast, and the ratings stay on screen.
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

}
