/*
 * Empty marker type; instances carry no data, so only the type itself can signal anything.
 */
package com.syretec.huadou.event;

public class UpdateEvent {
}
