/*
 * One stored slot; ListStore saves its twelve fields in this order, joined by pipes.
 */
package com.ralvovo.phone.call.embedded;

public final class ListEntry
{
	String key; // PP1 ~ PP9
	String number;
	String name;
	String text;
	int category;
	String detail;
	int state;
	int count;
	boolean enabled;
	int priority;
	String savedAt; // yyyy.MM.dd HH:mm:ss
	boolean selected;
}
