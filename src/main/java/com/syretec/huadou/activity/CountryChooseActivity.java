/*
 * Lists country names and numbers from a string-array resource and returns the tapped entry's
 * number to the calling activity. initData binds the back button, fills countries through
 * loadCountries, then attaches a single-column adapter that reads that list. A tap sets RESULT_OK
 * with the 'country_number' extra and finishes; the back button finishes without setting a result.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryChooseActivity extends BaseActivity {
    private ImageView backButton;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_country_choose);
    }

    private RecyclerView recyclerView;
    /**
     * Filled once by loadCountries before the adapter is attached, and only read after that.
     */
    private List<Country> countries = new ArrayList<>();


    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
        backButton = (ImageView) findViewById(R.id.iv_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_country);
        // Runs before the adapter is set, so getItemCount sees the full list from the first
        // layout.
        loadCountries();

        // A staggered grid with a single span lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        CountryAdapter adapter = new CountryAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadCountries() {
        String[] countryArray = getResources().getStringArray(R.array.country_code_list_ch);
        for (String country : countryArray) {
            // Each entry is a name and a number separated by '*'. split takes a regex, which is
            // why the star is escaped. An entry with no '*' makes arr[1] throw.
            String[] arr = country.split("\\*");
            String name = arr[0];
            String num = arr[1];
            countries.add(new Country(name, num));
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_country_choose, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ((MyViewHolder) holder).textViewName.setText(countries.get(position).name);
            ((MyViewHolder) holder).textViewDesc.setText(countries.get(position).num);

            ((MyViewHolder) holder).relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // position is captured when the row is bound; the list never changes after
                    // loading, so it still points at the same country when tapped.
                    intent.putExtra("country_number", countries.get(position).num);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView textViewName, textViewDesc;
            public RelativeLayout relativeLayout;

            public MyViewHolder(View v) {
                super(v);
                textViewName = (TextView) v.findViewById(R.id.tv_country);
                textViewDesc = (TextView) v.findViewById(R.id.tv_number);
                relativeLayout = (RelativeLayout) v.findViewById(R.id.rl_all);
            }
        }
    }
}
