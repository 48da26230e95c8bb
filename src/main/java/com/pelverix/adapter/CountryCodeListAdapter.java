/*
 * Backs a country-code picker list whose rows come from the string-array resource
 * `country_code_arrays`, each entry holding a name, a "+" and a dialing code. The constructor
 * reads the array once and records where each new section letter starts in `sectionIndexes`.
 * `getView` repeats the same letter comparison to decide whether a row shows its letter header, so
 * headers and the index map always agree. The code and name accessors read fields back out of a
 * raw entry by position.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.util.PinYin;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryCodeListAdapter extends BaseAdapter {
    /**
     * Maps a section letter to the position of the first entry of a run with that letter; if a
     * letter recurs in a later, separate run, that later start overwrites the earlier one.
     */
    private HashMap<String,Integer> sectionIndexes = new HashMap<String, Integer>();
	
	public Object getItem(int position) {
		return this.getRawItem(position);
	}

	private LayoutInflater inflater ; 
	private String[] countryEntries ;
	
	public CountryCodeListAdapter(Context c)
	{
		this.inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Entries keep their resource order, so sections only line up when the array is already
		// sorted by first letter.
		countryEntries = c.getResources().getStringArray(R.array.country_code_arrays) ;
		for(int i=0;i<countryEntries.length;i++){
			String first = getSectionLetter(countryEntries[i]);
			// The first entry is compared against "#", so it starts a section unless its own
			// letter is "#". For example, "Albania+355", "Algeria+213", "Brazil+55" gives A→0 and
			// B→2.
			String preFirst = (i-1<0 ? "#" : getSectionLetter(countryEntries[i-1]));
			if (!first.equals(preFirst)){
				sectionIndexes.put(first, i);
			}
		}
	}


	/**
	 * Returns null rather than an empty array when the resource holds no entries.
	 */
	public String[] getCountryCodes(){
		if (countryEntries == null || countryEntries.length == 0){
			return null;
		}
		return countryEntries;
	}
	
	/**
	 * Returns null rather than an empty map when no section start was recorded.
	 */
	public HashMap<String,Integer> getSectionIndexes(){
		if (sectionIndexes == null || sectionIndexes.size() <= 0){
			return null;
		}
		return sectionIndexes;
	}
	
	
	/**
	 * 返回对应国家/地区/时区编码
	 */
	public String getCountryCode(int pos)
	{
		String c = getRawItem(pos);
		return c != null ? extractCountryCode(c) : null;
	}

	/**
	 * 返回对应国家/地区名字
	 */
	public String getCountryName(int pos)
	{
		String c = getRawItem(pos);
		return c != null ? extractCountryName(c) : null;
	}

	private class ViewHolder
	{
		TextView letterView;
		TextView countryView;
	}

	public int getCount() {
		return countryEntries.length;
	}


	/**
	 * 返回对应国家/地区/时区信息，重点是编码
	 */
	public String getRawItem(int pos)
	{
	       // An empty array yields null; otherwise `pos` must be within range or the array access
	       // throws.
	       return countryEntries.length>0 ? countryEntries[pos] : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据给定的国家文本返回国家编码
	 * @param country 格式：国家名 + 国家编码
	 * @return 国家编码
	 */
	private String extractCountryCode(String country){
		// Takes the first run of one to four digits anywhere in the text, so "China+86" yields
		// "86" and a five-digit run yields only its first four digits.
		Pattern p = Pattern.compile("([0-9]{1,4})");
		Matcher m = p.matcher(country);
		String result = null;
		if (m.find()){
			result = m.group();
		}
		// Text with no digits yields "" instead of null.
		return result == null ? "" : result;
	}

	/**
	 * 根据给定的国家文本返回国家名字（"+" 之前的部分）
	 * @param country 格式：国家名 + 国家编码
	 * @return 国家名
	 */
	private String extractCountryName(String country){
		if (country == null){
			return "";
		}
		// The text must contain "+": without one `indexOf` returns -1 and `substring` throws.
		// Everything before the first "+" is returned as is, including any spaces.
		return country.substring(0, country.indexOf("+"));
	}

	public View getView(int pos, View child, ViewGroup parent)
	{

		ViewHolder hold;
		// A recycled row already carries its `ViewHolder` in the tag, so the lookups by id run
		// only once per inflated row.
		if(child==null)
		{
			hold= new ViewHolder();
			child=inflater.inflate(R.layout.item_login_choose_country_list, null);

			hold.letterView=(TextView) child.findViewById(R.id.item_login_choose_country_list_alpha);
			hold.countryView=(TextView) child.findViewById(R.id.item_login_choose_country_list_country);
			child.setTag(hold);
		}else{
			hold=(ViewHolder) child.getTag();
		}

		String country = getRawItem(pos);
		hold.countryView.setText(country);

		String first = getSectionLetter(countryEntries[pos]);

		String preFirst = (pos-1<0 ? "#" : getSectionLetter(countryEntries[pos-1]));
		// The header is hidden when this row's letter matches the previous row's, and it is shown
		// again explicitly because a recycled row may have hidden it.
		if (first.equals(preFirst)){
			hold.letterView.setVisibility(View.GONE);
		}else{
			hold.letterView.setVisibility(View.VISIBLE);
			hold.letterView.setText(first);
		}

		return child ;
	}

	public String getSectionLetter(String country){
		if (country == null || country.trim().length() == 0){
			return "#";
		}
		// Converts only the first character through `PinYin` and upper-cases the result, so a
		// leading space becomes a section letter of its own.
		return PinYin.toPinYin(country.substring(0, 1)).toUpperCase();
	}
}
