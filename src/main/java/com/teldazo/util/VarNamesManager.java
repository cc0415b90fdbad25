/*
 * Registers variable entries under generated names made of a base name plus a numeric suffix,
 * keeping raw and custom entries in two lists. varNamesDataMap tracks which suffixes each base
 * name has taken; deleteRAWVar marks a suffix free and addRAWVar reuses the lowest freed one.
 * Every public method is synchronized on the instance, but getRawVarList and getCustomList return
 * the stored lists themselves, so callers' changes affect this manager.
 */
package com.teldazo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class VarNamesManager {
	/**
	 * For each base name, index i of the list holds suffix i+1 while in use, or Integer.MAX_VALUE
	 * once freed.
	 */
	private HashMap<String, ArrayList<Integer>> varNamesDataMap = null;

	private ArrayList<BaseVarInfo> customList = null;

	private ArrayList<BaseVarInfo> rawVarList = null;

	public VarNamesManager() {
		varNamesDataMap = new HashMap<String, ArrayList<Integer>>();
		customList = new ArrayList<BaseVarInfo>();
		rawVarList = new ArrayList<BaseVarInfo>();
	}

	public synchronized String addRAWVar(String varname, BaseVarInfo varItem) {
		int idx = 1;
		if (varNamesDataMap.containsKey(varname)) {
			// Example: with slots [1, MAX, 3] for "T", the loop finds index 1 free and returns
			// "T2"; with [1, 2] it appends 3 and returns "T3".
			if (!varNamesDataMap.get(varname).contains(Integer.MAX_VALUE)) {
				idx = varNamesDataMap.get(varname).size() + 1;
				varNamesDataMap.get(varname).add(idx);
			} else {
				// reuse the first slot freed by deleteRAWVar
				for (int i = 0; i < varNamesDataMap.get(varname).size(); i++) {
					if (varNamesDataMap.get(varname).get(i) == Integer.MAX_VALUE) {
						idx = i + 1;
						varNamesDataMap.get(varname).set(i, idx);
						break;
					}
				}
			}
		} else {
			ArrayList<Integer> idList = new ArrayList<Integer>();
			idx = 1;
			idList.add(idx);
			varNamesDataMap.put(varname, idList);
		}
		String newVarName = varname + idx;
		varItem.setVarName(newVarName);
		boolean hasAdded = true;
		// An existing raw entry with the generated name is replaced in place rather than added a
		// second time.
		for (int i = 0; i < rawVarList.size(); i++) {
			if (rawVarList.get(i).getVarName().equals(newVarName)) {
				hasAdded = false;
				rawVarList.set(i, varItem);
				break;
			}
		}
		if (hasAdded)
			rawVarList.add(varItem);
		return varname + idx;// 返回注册后的名字
	}

	/**
	 * Appends as-is: the name is not recorded in varNamesDataMap and no duplicate check is made.
	 */
	public synchronized void addRawVarXml(BaseVarInfo varItem)
	{
		rawVarList.add(varItem);
	}
	
	public synchronized void addCustomVarXml(BaseVarInfo varItem)
	{
		customList.add(varItem);
	}
	
	/**
	 * Removes only the first raw entry with that exact name and leaves its suffix slot marked as
	 * used.
	 */
	public synchronized boolean delGdmRAWVar(String varname)
	{
		for (int i = 0; i < rawVarList.size(); i++) {
			if (rawVarList.get(i).getVarName().equals(varname)) {
				rawVarList.remove(i);
				return true;
				
			}
		}
		return false;
	}
	public synchronized boolean deleteRAWVar(String temp, String varname) {
		if (varNamesDataMap.containsKey(temp)) {
			// substring throws if varname is shorter than temp, and parseInt throws
			// NumberFormatException if the rest is not an integer.
			if (varname.substring(0, temp.length()).equals(temp)) {
				int idx = Integer.parseInt(varname.substring(temp.length(),
						varname.length()));
				// An out-of-range suffix leaves the slots untouched, but a matching entry is still
				// removed from rawVarList below.
				if (idx > 0 && idx <= varNamesDataMap.get(temp).size()) {
					// mark the slot as free
					varNamesDataMap.get(temp).set(idx - 1, Integer.MAX_VALUE);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		for (int i = 0; i < rawVarList.size(); i++) {
			if (rawVarList.get(i).getVarName().equals(varname)) {
				rawVarList.remove(i);
				return true;

			}
		}
		return false;
	}
	
	
	public synchronized ArrayList<BaseVarInfo>  getRawVarList()
	{
		return rawVarList;
	}
	public synchronized ArrayList<BaseVarInfo>  getCustomList()
	{
		return customList;
	}

	/**
	 * Returns a new list with raw names first, then custom names, each in list order.
	 */
	public synchronized ArrayList<String> getAllVarNames()
	{
		ArrayList<String> mVarNamesList = new ArrayList<String>();
		for (int i = 0; i < rawVarList.size(); i++) {
			mVarNamesList.add(rawVarList.get(i).getVarName());
		}
		for (int i = 0; i < customList.size(); i++) {
			mVarNamesList.add(customList.get(i).getVarName());
		}
		return mVarNamesList;	
	}
	
	public synchronized  ArrayList<BaseVarInfo> getAllVarList()
	{
		ArrayList<BaseVarInfo> mVarList = new ArrayList<BaseVarInfo>();
		for (int i = 0; i < rawVarList.size(); i++) {
			mVarList.add(rawVarList.get(i));
		}
		for (int i = 0; i < customList.size(); i++) {
			mVarList.add(customList.get(i));
		}
		return mVarList;	
	}
	
	/**
	 * Exact, case-sensitive match against raw entries only; custom entries are not searched.
	 */
	public synchronized BaseVarInfo findVarByVarName(String varName)
	{
		for(int i=0;i<rawVarList.size();i++)
		{
			if(rawVarList.get(i).getVarName().equals(varName))
			{
				return rawVarList.get(i);
			}
		}
		return null;
	}
	
	public synchronized boolean existRAWVar(String varName)
	{
		for(int i=0;i<rawVarList.size();i++)
		{
			if(rawVarList.get(i).getVarName().equals(varName))
			{
				return true;
			}
		}
		return false;
	}
	
	public synchronized boolean existVar(String varName)
	{
		for(int i=0;i<rawVarList.size();i++)
		{
			// Each stored name is uppercased with the default locale before comparing, so stored
			// "t1" matches "T1" but not "t1".
			if(rawVarList.get(i).getVarName().toUpperCase(Locale.getDefault()).equals(varName))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Also drops all suffix tracking, so numbering restarts at 1 for every base name.
	 */
	public synchronized void clear()
	{
		varNamesDataMap.clear();
        customList.clear();
        rawVarList.clear();
	}
}
