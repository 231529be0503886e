/*
 * Keeps up to nine ListEntry records in the "ListName" preferences under keys PP1 to PP9, each as
 * one pipe-separated string that serialize writes and getItem splits back in the same field order.
 * Every method is static and uses the context stored by the constructor, so a ListStore must be
 * constructed before any call. getAllItems reads the filled slots and orders them newest first by
 * savedAt; getNextSlotKey relies on that order to reuse the oldest slot once all nine are taken.
 */
package com.ralvovo.phone.call.embedded;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class ListStore
{
	/**
	 * Shared by every static method; each new construction replaces it.
	 */
	private static Context appContext;

	public ListStore(Context context)
	{
		appContext = context;
	}

	public static ListEntry getItem(String key)
	{
		// A missing key gives "", and getItem returns null. A stored string with fewer than twelve
		// fields, or a non-numeric value in a numeric field, throws during parsing. Text fields
		// must not contain "|", or the split would shift every later field.
		String sValue = getPrefs().getString(key, "");
		if (sValue != null && sValue.length() > 0 && !sValue.equals(""))
		{
			String[] arr = sValue.split("\\|");
			ListEntry item = new ListEntry();
			item.key = arr[0];
			item.number = arr[1];
			item.name = arr[2];
			item.text = arr[3];
			item.category = Integer.parseInt(arr[4]);
			item.detail = arr[5];
			item.state = Integer.parseInt(arr[6]);
			item.count = Integer.parseInt(arr[7]);
			item.enabled = Boolean.parseBoolean(arr[8]);
			item.priority = Integer.parseInt(arr[9]);
			item.savedAt = arr[10];
			item.selected = Boolean.parseBoolean(arr[11]);
			return item;
		}
		return null;
	}

	/**
	 * With PP1 and PP2 filled, this returns "PP3"; with all nine filled, it returns the key of the
	 * entry with the earliest savedAt.
	 */
	public static String getNextSlotKey()
	{
		for (int i = 1; i <= 9; i++)
		{
			ListEntry item = getItem("PP" + i);
			if (item == null)
			{
				return "PP" + i;
			}
		}

		// 当存储槽满时，返回最老的key
		ListEntry[] items = getAllItems();
		return items[items.length - 1].key;
	}

	public static void saveItem(ListEntry item)
	{
		String sValue = serialize(item);
		SharedPreferences.Editor edt = getEditor();
		edt.putString(item.key, sValue);
		edt.commit();
	}

	private static SharedPreferences getPrefs()
	{
		return appContext.getSharedPreferences("ListName", Context.MODE_PRIVATE);
	}

	/**
	 * A null string field is written as the text "null" and is read back as that text, not as
	 * null.
	 */
	private static String serialize(ListEntry item)
	{
		String sValue = "";
		sValue += item.key + "|";
		sValue += item.number + "|";
		sValue += item.name + "|";
		sValue += item.text + "|";
		sValue += item.category + "|";
		sValue += item.detail + "|";
		sValue += item.state + "|";
		sValue += item.count + "|";
		sValue += item.enabled + "|";
		sValue += item.priority + "|";
		sValue += item.savedAt + "|";
		sValue += item.selected + "";
		return sValue;
	}

	public static void markSelected(String key)
	{
		ListEntry item = getItem(key);
		if (item != null)
		{
			item.selected = true;
			saveItem(item);
		}
	}

	/**
	 * Writes every entry in one commit, so all flags change together; targetItem.key must not be
	 * null.
	 */
	public static void selectOnly(ListEntry targetItem)
	{
		// 获取所有项
		ListEntry[] items = getAllItems();

		// 目标项设为 false，其他项设为 true
		for (int i = 0; i < items.length; i++)
		{
			if (targetItem.key.equals(items[i].key))
			{
				items[i].selected = false;
			}
			else
			{
				items[i].selected = true;
			}
		}

		// 保存所有更改
		SharedPreferences.Editor edt = getEditor();
		for (int i = 0; i < items.length; i++)
		{
			String sValue = serialize(items[i]);
			edt.putString(items[i].key, sValue);
		}
		edt.commit();
	}

	public static void removeItem(String key)
	{
		SharedPreferences.Editor edt = getEditor();
		edt.remove(key);
		edt.commit();
	}

	public static ListEntry[] getAllItems()
	{
		ListEntry[] items = new ListEntry[9];
		int count = 0;

		// 读取所有存在的项
		for (int i = 0; i < 9; i++)
		{
			ListEntry item = getItem("PP" + (i + 1));
			if (item != null)
			{
				items[count++] = item;
			}
		}

		// 创建一个适当大小的数组
		ListEntry[] result = new ListEntry[count];
		System.arraycopy(items, 0, result, 0, count);

		// 按保存时间降序排序
		for (int i = 0; i < result.length; i++)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();

			// A savedAt that fails to parse ends the comparisons for the current i only; that
			// position keeps its entry, and the sort continues with i+1.
			try
			{
				for (int j = i + 1; j < result.length; j++)
				{
					Date date1 = sdf.parse(result[i].savedAt);
					Date date2 = sdf.parse(result[j].savedAt);

					calendar1.setTime(date1);
					calendar2.setTime(date2);

					// 比较日期（降序）
					if (calendar1.compareTo(calendar2) < 0)
					{
						ListEntry temp = result[i];
						result[i] = result[j];
						result[j] = temp;
					}
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	private static SharedPreferences.Editor getEditor()
	{
		return getPrefs().edit();
	}
}
