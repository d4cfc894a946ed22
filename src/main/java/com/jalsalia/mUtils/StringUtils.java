package com.jalsalia.mUtils;

import java.util.HashSet;
import java.util.Set;

public class StringUtils {

    /**
     * get a set of different characters of a given string
     * @param string given string
     * @param charToExclude character which should be excluded from the set (optional)
     * @param ignoreCase indicates that a == A
     * @return character set of different characters of the given string
     */
    public static Set<Character> getDistinctCharacters(String string, Character charToExclude, boolean ignoreCase){
        Set<Character> letters = new HashSet<Character>();
        for(int i = 0; i < string.length(); i++) {
            Character c = string.charAt(i);
            // with ignoreCase the set holds lower-case characters only, e.g. "Aab" gives {a, b}
            letters.add(ignoreCase ? Character.toLowerCase(c) : c);
        }

        // removal matches the stored characters, so with ignoreCase charToExclude must be lower
        // case to be removed
        if(charToExclude != null){
            letters.remove(charToExclude);
        }

        return letters;
    }

    /**
     * get a set of different characters of a given string
     */
    public static Set<Character> getDistinctCharacters(String string, boolean ignoreCase){
        return getDistinctCharacters(string, null, ignoreCase);
    }

    /**
     * get a set of different characters of a given string, ignoring case
     */
    public static Set<Character> getDistinctCharacters(String string){
        return getDistinctCharacters(string, true);
    }

    /**
     * get the count of different characters of a given string, ignoring case
     */
    public static int getDistinctCharactersCount(String string, Character charToExclude){
        return getDistinctCharacters(string, charToExclude, true).size();
    }

    /**
     * appends whole copies of fillString, so the result can pass length, e.g. "ab", 5, "xyz" gives
     * "abxyzxyz"; a null or empty fillString, or a length not above the current one, returns the
     * string unchanged
     */
    public static String fill(String string, int length, String fillString) {
        String result = new String(string);
        if(fillString != null && fillString.length() > 0) {
            while (result.length() < length) {
                result += fillString;
            }
        }
        return result;
    }

    //remove leading and trailing opening/closing quotes and replace all inner pairs ("") of quotes with a single quote (")
    public static String removeQuotes(String string) {
        String result = new String(string);
        if(result.startsWith("\"")){
            result = result.substring(1);
        }
        if(result.endsWith("\"")){
            result = result.substring(0, result.length()-1);
        }
        // the pattern has no regex metacharacters, so it matches literal pairs, e.g. "a""b"
        // becomes a"b
        return result.replaceAll("\"\"", "\"");
    }

    public static String fileNameWithoutExtension(String fileName){
        // only the last extension is cut, e.g. "a.b.png" gives "a.b" and ".png" gives ""
        return fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
    }

    public static String androidCompatibleFileName(String fileName){
        // "~iPhone" is matched case-sensitively, so it must be removed before toLowerCase, e.g.
        // "Icon-Big@2x~iPhone.png" gives "icon_big2x"
        return fileNameWithoutExtension(fileName.replace("@", "").replace("~iPhone", "").replace("-", "_").replace("ß", "ss")).toLowerCase();
    }

    public static String embed(String string, String target, String beforeReplacement, String afterReplacement){
        // every occurrence is wrapped, e.g. embed("a-b", "-", "[", "]") gives "a[-]b"
        return string.replace(target, beforeReplacement + target + afterReplacement);
    }
}
