/*
 * Decides whether a typed query matches a city's space-separated pinyin by letting the query take
 * a prefix of each syllable in order, with backtracking. isSelectedCity requires the first letters
 * to agree and then calls maxMatched, which walks forward greedily. For each syllable it leaves,
 * maxMatched records the syllable index, the position reached in it and the query index in
 * matchRecord. reMatched pops or shortens these records and retries with fewer letters taken from
 * an earlier syllable. count and matchRecord are instance state shared by these calls and carried
 * between calls to isSelectedCity.
 */
package com.teltario.deskclock.worldclock;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityPinyinHandler {

	private int[][] matchRecord;
	private int count;
	private int lastCount;

	private int PINYININDEX = 0;
	private int PINYININDEX_STARTPOSITION = 1;
	private int QUERYINDEX = 2;
	public static boolean isLanguageCondition(){
		return Locale.getDefault().getLanguage().equals("zh");
	}

	/**
	 * Letters are checked after normalisation. A null result, as from a query starting with a
	 * space, counts as all letters, and an empty one also passes because the pattern allows zero
	 * letters.
	 */
	public static boolean isAllLetter(String str) {
		String tmp = preDealQuery(str);
		if (tmp == null || tmp == "") {
			return true;
		}
		Pattern pattern = Pattern.compile("[a-zA-Z]*");
		Matcher matcher = pattern.matcher(tmp);
		return matcher.matches();
	}

	/**
	 * Null is returned unchanged and a leading space yields null. Otherwise spaces and apostrophes
	 * are removed and the result is lowercased, e.g. "Xi'an Shi" becomes "xianshi".
	 */
	public static String preDealQuery(String query) {
		if (query != null && query != "") {
			if (query.length() == 0) {
				query = "";
			} else if (query.charAt(0) == ' ') {
				query = null;
			} else {
				String tmpQuery = "";
				String[] arr = query.split(" ");
				for (int i = 0; i < arr.length; i++) {
					String[] tmp = arr[i].split("'");
					for (int j = 0; j < tmp.length; j++) {
						tmpQuery += tmp[j];
					}
				}
				query = tmpQuery.toLowerCase();
			}
		}
		return query;
	}

	/**
	 * The query must be non-empty and is compared case-sensitively, so it is expected in
	 * lowercase. matchRecord gets one row per syllable and count restarts at 0.
	 */
	public boolean isSelectedCity(String query, String pinyin) {
		boolean ret = false;
		String[] tmpPinyin = pinyin.split(" ");
		matchRecord = new int[tmpPinyin.length][3];
		// Example: "bj" against "bei jing". b equals b, so matching starts at query index 1 within
		// syllable 0 at position 1.
		if (query.charAt(0) == tmpPinyin[0].charAt(0)) {
			cleanMatchedRecord();
			lastCount = count;
			ret = maxMatched(query, 1, tmpPinyin, 0, 1);
		}
		return ret;
	}

	// Greedily matches the query against the pinyin syllables, recording each
	// partial syllable match so reMatched can backtrack on failure.
	public boolean maxMatched(String query, int queryIndex, String[] pinyin,
			int pinyinIndex, int pinyinStartIndex) {
		// In the example, 'j' differs from the 'e' of "bei", so syllable 0 is recorded as (0, 1,
		// 0) and matching moves to "jing". There 'j' matches, the query ends, count reaches 2 and
		// the result is true.
		if (pinyinIndex >= pinyin.length)
			return false;
		while (queryIndex < query.length()) {
			if (pinyinIndex == pinyin.length) {
				return reMatched(query, pinyin);
			}
			while (pinyinStartIndex < pinyin[pinyinIndex].length()
					&& query.charAt(queryIndex) == pinyin[pinyinIndex]
							.charAt(pinyinStartIndex)) {
				pinyinStartIndex++;
				queryIndex++;
				if (queryIndex == query.length()) {
					count++;
					return true;
				}
			}
			// No letter of a fresh syllable matched, so the path fails and earlier choices are
			// undone.
			if (pinyinStartIndex == 0) {
				return reMatched(query, pinyin);

			} else {
				matchRecord[count][PINYININDEX] = pinyinIndex;
				matchRecord[count][PINYININDEX_STARTPOSITION] = pinyinStartIndex;
				matchRecord[count][QUERYINDEX] = queryIndex - 1;
				count++;
				pinyinStartIndex = 0;
				pinyinIndex++;

			}
		}
		return true;
	}

	/**
	 * A record whose end position is 1 took only the syllable's first letter and cannot give any
	 * back, so it is popped. Any other record gives back one letter, and matching resumes at the
	 * following syllable from that letter's query position. The record is popped once it shrinks
	 * to 1. The result is true as soon as one retry succeeds, and false once the stack is empty.
	 */
	public boolean reMatched(String query, String[] pinyin) {
		boolean matched = false;
		while (count > 0) {
			if (matchRecord[count - 1][PINYININDEX_STARTPOSITION] == 1) {
				count--;
				matchRecord[count][PINYININDEX] = 0;
				matchRecord[count][PINYININDEX_STARTPOSITION] = 0;
				matchRecord[count][QUERYINDEX] = 0;
			} else {
				int pinyinIndex = matchRecord[count - 1][PINYININDEX] + 1;
				int queryIndex = matchRecord[count - 1][QUERYINDEX];
				matchRecord[count - 1][QUERYINDEX]--;
				matchRecord[count - 1][PINYININDEX_STARTPOSITION]--;
				if (matchRecord[count - 1][PINYININDEX_STARTPOSITION] == 1) {
					count--;
					matchRecord[count][PINYININDEX] = 0;
					matchRecord[count][PINYININDEX_STARTPOSITION] = 0;
					matchRecord[count][QUERYINDEX] = 0;
				}
				if (maxMatched(query, queryIndex, pinyin, pinyinIndex, 0)) {
					matched = true;
					break;
				}

			}
		}
		return matched;
	}

	/**
	 * Zeroes the first lastCount rows and resets count to 0.
	 */
	public void cleanMatchedRecord() {
		for (int i = 0; i < lastCount; i++) {
			matchRecord[i][PINYININDEX] = 0;
			matchRecord[i][PINYININDEX_STARTPOSITION] = 0;
			matchRecord[i][QUERYINDEX] = 0;
		}
		count = 0;
	}

	/**
	 * After a successful match, the number of syllables the query touched, e.g. 2 for "bj" against
	 * "bei jing".
	 */
	public int getMatchRecordLength() {
		return count;

	}
}
