/*
 * Composes Vietnamese syllables one keystroke at a time under Telex or VNI rules, and can also
 * turn a composed word back into the keys that build it. Each key is applied by splitting the
 * current word into leading consonants, vowel cluster and trailing part, rewriting those parts,
 * and joining them again. separateWord fills three static fields that checkValidWord, the tone and
 * accent processors, decompose and getChangeableString then read, so it must run on the same word
 * just before them. combine sends a tone key to processInputToneKey and any other key to
 * processInputAccentKey, and appends the key literally when the word fails checkValidWord. All
 * parsing state is static, so every instance and the static methods share it.
 */
package com.android.inputmethod.latin.inputlogic.languagerule;

import com.android.inputmethod.latin.inputlogic.ComposingText;

import java.util.ArrayList;
import java.util.HashMap;

public class VietnameseRule {

    private static boolean isValidWord;
    /**
     * Leading consonant cluster of the last word given to separateWord, including the 'u' of "qu"
     * and the 'i' of "gi" when a vowel follows them.
     */
    private static String mPreConsonant;
    /**
     * Everything from the first non-vowel after the vowel cluster to the end of the word; keys
     * that processInputAccentKey keeps literally are also appended here.
     */
    private static String mPosConsonant;
    /**
     * Vowel cluster of the word with its original case; it may still carry a tone mark until the
     * processors strip it.
     */
    private static String mVowel;

    /**
     * Tone read from mVowel before a key is processed: 1 to 5, or -1 for none; setting it to -1
     * stops processInputAccentKey from putting the tone back.
     */
    private static int mCurrentTone;
    /**
     * Index in mVowel where the tone was last placed; it persists between calls and is used as a
     * fallback if no new position is found.
     */
    private static int mCurrentToneIndex;

    /**
     * True only right after a 'w' produced a standalone ư, so that a second 'w' can turn it into a
     * literal 'w'; each key processor clears it.
     */
    private boolean mIsChangeableW = false;

    /**
     * Static, so setInputMode changes the mode for all instances, and constructing any instance
     * resets it to Telex.
     */
    private static int mInputMode;
    /**
     * Maps each vowel that carries a circumflex, breve or horn to the two Telex keys that produce
     * it; decompose and decomposeVowel read it.
     */
    private static HashMap<String, String> mAccentMap;

    /**
     * Rebuilds the shared static maps and puts every instance back into Telex mode.
     */
    public VietnameseRule() {
        initVowelMap();
        mInputMode = INPUT_MODE_TELEX;
    }

    /**
     * Maps each toned lower-case vowel to the same vowel without its tone mark while keeping
     * circumflex, breve and horn; getSingleVowel lower-cases its input before looking it up.
     */
    private static HashMap<String, String> mVowelMap;

    /**
     * Fills both static maps; it runs from the constructor and also lazily from getSingleVowel, so
     * the static methods work before any instance exists.
     */
    private static void initVowelMap() {
        mVowelMap = new HashMap<>();
        mVowelMap.put("ắ", "ă");
        mVowelMap.put("ằ", "ă");
        mVowelMap.put("ẳ", "ă");
        mVowelMap.put("ẵ", "ă");
        mVowelMap.put("ặ", "ă");

        mVowelMap.put("ấ", "â");
        mVowelMap.put("ầ", "â");
        mVowelMap.put("ẩ", "â");
        mVowelMap.put("ẫ", "â");
        mVowelMap.put("ậ", "â");

        mVowelMap.put("à", "a");
        mVowelMap.put("á", "a");
        mVowelMap.put("ả", "a");
        mVowelMap.put("ã", "a");
        mVowelMap.put("ạ", "a");

        mVowelMap.put("é", "e");
        mVowelMap.put("è", "e");
        mVowelMap.put("ẻ", "e");
        mVowelMap.put("ẽ", "e");
        mVowelMap.put("ẹ", "e");

        mVowelMap.put("ế", "ê");
        mVowelMap.put("ề", "ê");
        mVowelMap.put("ể", "ê");
        mVowelMap.put("ễ", "ê");
        mVowelMap.put("ệ", "ê");

        mVowelMap.put("ò", "o");
        mVowelMap.put("ó", "o");
        mVowelMap.put("ỏ", "o");
        mVowelMap.put("õ", "o");
        mVowelMap.put("ọ", "o");

        mVowelMap.put("ố", "ô");
        mVowelMap.put("ồ", "ô");
        mVowelMap.put("ổ", "ô");
        mVowelMap.put("ỗ", "ô");
        mVowelMap.put("ộ", "ô");

        mVowelMap.put("ớ", "ơ");
        mVowelMap.put("ờ", "ơ");
        mVowelMap.put("ở", "ơ");
        mVowelMap.put("ỡ", "ơ");
        mVowelMap.put("ợ", "ơ");

        mVowelMap.put("ú", "u");
        mVowelMap.put("ù", "u");
        mVowelMap.put("ủ", "u");
        mVowelMap.put("ũ", "u");
        mVowelMap.put("ụ", "u");

        mVowelMap.put("ứ", "ư");
        mVowelMap.put("ừ", "ư");
        mVowelMap.put("ử", "ư");
        mVowelMap.put("ữ", "ư");
        mVowelMap.put("ự", "ư");

        mVowelMap.put("í", "i");
        mVowelMap.put("ì", "i");
        mVowelMap.put("ỉ", "i");
        mVowelMap.put("ĩ", "i");
        mVowelMap.put("ị", "i");

        mVowelMap.put("ý", "y");
        mVowelMap.put("ỳ", "y");
        mVowelMap.put("ỷ", "y");
        mVowelMap.put("ỹ", "y");
        mVowelMap.put("ỵ", "y");

        // Keys are untoned base letters, for example "ơ" maps to "ow", so callers must strip tones
        // with getOriginalVowel before looking them up.
        mAccentMap = new HashMap<>();
        mAccentMap.put("â", "aa");
        mAccentMap.put("ă", "aw");
        mAccentMap.put("ê", "ee");
        mAccentMap.put("ô", "oo");
        mAccentMap.put("ơ", "ow");
        mAccentMap.put("ư", "uw");
    }

    /**
     * Values for setInputMode; getInputTone and processInputAccentKey treat every mode other than
     * Telex through the digit-key branches.
     */
    public static final int INPUT_MODE_TELEX = 0;
    public static final int INPUT_MODE_VNI = 1;
    public static final int INPUT_MODE_FULL_CHARACTER = 2;

    /**
     * bang chu tuong ung voi tung cap dau tu 1->5 {sắc, huyền, hỏi, ngã, nặng}
     */
    private static String[][] VOWEL_WITH_TONE_MAP = {
            {"a", "á", "à", "ả", "ã", "ạ"},
            {"ă", "ắ", "ằ", "ẳ", "ẵ", "ặ"},
            {"â", "ấ", "ầ", "ẩ", "ẫ", "ậ"},
            {"o", "ó", "ò", "ỏ", "õ", "ọ"},
            {"ô", "ố", "ồ", "ổ", "ỗ", "ộ"},
            {"ơ", "ớ", "ờ", "ở", "ỡ", "ợ"},
            {"u", "ú", "ù", "ủ", "ũ", "ụ"},
            {"ư", "ứ", "ừ", "ử", "ữ", "ự"},
            {"e", "é", "è", "ẻ", "ẽ", "ẹ"},
            {"ê", "ế", "ề", "ể", "ễ", "ệ"},
            {"i", "í", "ì", "ỉ", "ĩ", "ị"},
            {"y", "ý", "ỳ", "ỷ", "ỹ", "ỵ"}
    };

    /**
     * moi nguyen am goc va tat ca cac dang co the doi sang (dau thanh, dau mu, dau moc)
     */
    private static String[][] VOWEL_CHANGEABLE_MAP = {
            {"a", "á", "à", "ả", "ã", "ạ", "ă", "ắ", "ằ", "ẳ", "ẵ", "ặ", "â", "ấ", "ầ", "ẩ", "ẫ", "ậ"},
            {"ă", "ắ", "ằ", "ẳ", "ẵ", "ặ", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"â", "ấ", "ầ", "ẩ", "ẫ", "ậ", "", "", "", "", "", "", "", "", "", "", "", ""},

            {"o", "ó", "ò", "ỏ", "õ", "ọ", "ô", "ố", "ồ", "ổ", "ỗ", "ộ", "ơ", "ớ", "ờ", "ở", "ỡ", "ợ"},
            {"ô", "ố", "ồ", "ổ", "ỗ", "ộ", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"ơ", "ớ", "ờ", "ở", "ỡ", "ợ", "", "", "", "", "", "", "", "", "", "", "", ""},

            {"u", "ú", "ù", "ủ", "ũ", "ụ", "ư", "ứ", "ừ", "ử", "ữ", "ự", "", "", "", "", "", ""},
            {"ư", "ứ", "ừ", "ử", "ữ", "ự", "", "", "", "", "", "", "", "", "", "", "", ""},

            {"e", "é", "è", "ẻ", "ẽ", "ẹ", "ê", "ế", "ề", "ể", "ễ", "ệ", "", "", "", "", "", ""},
            {"ê", "ế", "ề", "ể", "ễ", "ệ", "", "", "", "", "", "", "", "", "", "", "", ""},

            {"i", "í", "ì", "ỉ", "ĩ", "ị", "", "", "", "", "", "", "", "", "", "", "", ""},
            {"y", "ý", "ỳ", "ỷ", "ỹ", "ỵ", "", "", "", "", "", "", "", "", "", "", "", ""}
    };

    /**
     * These pipe-joined lists are tested with String.contains, so a value passes if it appears
     * anywhere in the joined text, for example "yê" is found inside "uyê".
     */
    private static final String SINGLE_VOWEL = "a|ă|â|o|ô|ơ|u|ư|i|e|ê|y";
    private static final String DOUBLE_VOWEL = "ai|ao|au|âu|ay|ây|eo|êu|ia|iê|yê|iu|oa|oă|oe|oi|ôi|ơi|ua|uâ|uă|ưa|uê|ui|ưi|uo|uô|uơ|ươ|ưu|uy";
    private static final String TRIPLE_VOWEL = "iêu|yêu|oai|oeo|oay|uao|uây|uôi|ươi|ươu|uya|uyê|uyu|uou";
    /**
     * checkValidWord accepts a three-letter vowel followed by trailing letters only if its untoned
     * form appears here, so "nguyet" passes and "ngoait" fails.
     */
    private static final String TRIPLE_VOWEL_HAS_POSCONSONANT = "uye|uyê"; // uyên,uyêt,
    /**
     * When the untoned cluster is found here, processInputAccentKey keeps accent keys literally
     * instead of changing vowels.
     */
    private static final String UNCOMBINABLE_VOWEL = "ai|ao|eo|ia|oe|uy|oai|uyu";
    /**
     * Checked by isPreConsonant; the empty cluster and any cluster ending in d or đ are accepted
     * there in addition to this list.
     */
    private static final String PRECONSONANT = "b|c|d|đ|g|h|k|l|m|n|p|q|r|s|t|v|x|ph|th|tr|gi|ch|nh|ng|kh|gh|qu|ngh|z";
    /**
     * Checked by isPostConsonant, which rejects "h" and "g" on their own because contains would
     * otherwise find them inside "ch", "nh" and "ng".
     */
    private static final String POSTCONSONANT = "c|m|n|t|p|ch|nh|ng";
    /**
     * Keys that isAccentKey recognises; the comparison is case-sensitive.
     */
    private static final String ACCENT_LIST = "aeodw";
    /**
     * Telex tone keys indexed by tone minus one, so decompose writes tone 2 as 'f'.
     */
    private static final String TONE_LIST = "sfrxj";

    /**
     * những vowel chính feature của chúng là phải (must) thêm dấu thanh ở cuối
     */
    private static final String VOWEL_MUST_ADD_TONE_AT_LAST = "ie|ye|iê|uâ|uô|uơ|ươ|yê|oă|oo|uă|uê|oa|oe";
    // phan cuoi khong tao thanh tu Tieng Viet
    private static final String UNMEANING_ENDING_ELEMENT = "ing|";

    /**
     * nhung to hop nguyen am chua go xong
     */
    private static final String VOWEL_INCOMPLETE = "ie|eu|ye|ưo|uu|uo|uye|ieu|uoi|ưoi|ue|ưou|uay|yeu";

    private static final String SPECIAL_VOWEL = "OO";

    /**
     * tach tu thanh cac thanh phan
     */
    private static void separateWord(String word) {
        // All three parts are reset before the null and empty check, so an empty word leaves them
        // empty rather than holding the previous word's parts.
        mPreConsonant = "";
        mPosConsonant = "";
        mVowel = "";
        if (word == null || word.length() == 0) return;

        // startIndex marks the first vowel of the cluster and stays -1 until a vowel is seen.
        int length = word.length();
        int i = 0;
        int startIndex = -1;
        boolean isSeparatedVowel = false;
        // Each character is tested after its tone is stripped, so toned letters such as 'ế' count
        // as vowels, and toLowerCase lets upper-case vowels match too.
        while (i < length) {
            // normal case
            if (isSingleVowel(("" + word.charAt(i)).toLowerCase())) {
                String lowerCase = word.toLowerCase();
                // voi "qu" va "gi", nguyen am thu hai thuoc thanh phan pre
                // vd: quể.
                if (i == 1 && (lowerCase.startsWith("qu") || (word.length() > 2 && lowerCase.startsWith("gi"))) && !lowerCase.equals("gin")) {
                    mPreConsonant += word.charAt(i);
                } else {
                    mVowel += word.charAt(i);
                    // lưu lại index dau tien vowel

                    if (!isSeparatedVowel) {
                        startIndex = i;
                        isSeparatedVowel = true;
                    }
                }
            } else {
                // tiếp theo la postConsonant thí lưu lại toàn bộ
                if (isSeparatedVowel) {
                    // The first consonant after the cluster ends it, and the rest of the word,
                    // later vowels included, becomes the trailing part: "thương" gives "th", "ươ",
                    // "ng", and "bana" gives "b", "a", "na".
                    mVowel = word.substring(startIndex, i);
                    mPosConsonant = word.substring(i, length);
                    return;
                }
                // chua gap nguyen am thi la thanh phan pre
                mPreConsonant += word.charAt(i);
            }
            i++;
        }
    }

    /**
     * Applies one key to the word held in all and returns the result, which is either all itself
     * with the key appended or a new builder rebuilt from the parts, so callers must use the
     * returned value.
     */
    public StringBuilder combine(StringBuilder all, int keyCode) {
        // On an empty word nothing is split; in Telex a bare 'w' becomes ư and arms the undo
        // state, so typing 'w' twice gives a literal "w".
        if (all.length() == 0) {
            if (mInputMode == INPUT_MODE_TELEX) { // for TELEX
                if ((char) keyCode == 'w') {
                    all.append("ư");
                    setChangeableW(true);
                } else if ((char) keyCode == 'W') {
                    all.append("Ư");
                    setChangeableW(true);
                } else {
                    all.append((char) keyCode);
                }
            } else { // for VNI and others
                all.append((char) keyCode);
            }
            return all;
        }
        StringBuilder temp = new StringBuilder();
        // Splitting first is required because checkValidWord is called with separated set to true
        // and reads the static parts directly.
        separateWord(all.toString());
        if (checkValidWord(all.toString(), true)) {
            // The tone lookup uses the lower-cased key so 'S' also adds the rising tone, while any
            // literal append keeps the key's original case.
            if (getInputTone((char) Character.toLowerCase(keyCode)) != TONE_KEY_NONE) {
                processInputToneKey(getInputTone((char) Character.toLowerCase(keyCode)), keyCode);
            } else {
                // The key is passed with its case unchanged; in Telex the processor lower-cases it
                // only to choose a branch.
                processInputAccentKey((char) keyCode);
            }
            temp.append(mPreConsonant).append(mVowel).append(mPosConsonant);
        } else {
            // A word that fails the checks, for example one longer than eight characters or one
            // ending in "ing", just receives the key as typed.
            all.append((char) keyCode);
            return all;
        }
        return temp;
    }

    /**
     * Rebuilds the shared composing text in place. As in the other overload, tone keys are looked
     * up in lower case.
     */
    public void combine(int keyCode) {
        // Unlike the other overload there is no empty-word branch: an empty text splits into empty
        // parts that pass checkValidWord, and a Telex 'w' then reaches the 'w' case with an empty
        // vowel, which yields ư and arms the undo state.
        StringBuilder temp = new StringBuilder();
        String s = ComposingText.getComposingText().toString();
        separateWord(s);

        if (checkValidWord(s, true)) {
            if (getInputTone((char) Character.toLowerCase(keyCode)) != TONE_KEY_NONE) {
                processInputToneKey(getInputTone((char) Character.toLowerCase(keyCode)), keyCode);
            } else {
                processInputAccentKey((char) keyCode);
            }
            temp.append(mPreConsonant).append(mVowel).append(mPosConsonant);
            // The composing text is replaced only after all three rebuilt parts are joined.
            ComposingText.setComposingText(temp);
        } else {
            ComposingText.append((char) keyCode);
        }
    }

    /**
     * @return co phai la phim dau (a, e, o, d, w) hay ko
     */
    private boolean isAccentKey(int keyCode) {
        // The key is turned into a one-character string, so the test is true only for the
        // lower-case letters a, e, o, d and w.
        String t = "";
        t += (char) keyCode;
        return ACCENT_LIST.contains(t);
    }

    /**
     * Decides whether the word can still take transformations; with separated set to true the
     * caller must already have run separateWord on this word. For "sing" the parts are "s", "i",
     * "ng", and the ending "ing" fails, so the result is false.
     */
    public static boolean checkValidWord(String word, boolean separated) {
        // Words longer than eight characters are rejected before any splitting.
        if (word.length() > 8) return false;


        if (!separated) separateWord(word);

        String preConsonant = mPreConsonant.toLowerCase();
        String vowel = mVowel.toLowerCase();

        String posConsonant = mPosConsonant.toLowerCase();
        boolean isPreConsonant = isPreConsonant(preConsonant);
        boolean isValidVowel = isValidVowel(vowel);
        boolean isPostConsonant = isPostConsonant(posConsonant);
        // A three-letter vowel with trailing letters is allowed only for the clusters listed in
        // TRIPLE_VOWEL_HAS_POSCONSONANT.
        if (isValidVowel && vowel.length() == 3 && !posConsonant.isEmpty()) {

            if (!TRIPLE_VOWEL_HAS_POSCONSONANT.contains(getOriginalVowel(vowel))) {
                return false;
            }

        }

        // The check covers the vowel together with the trailing part, so "ing" is tested as one
        // unit.
        boolean isValidEnding = isValidEnding(vowel + posConsonant);
        if (isPreConsonant && isValidVowel && isPostConsonant && isValidEnding) {
            return true;
        } else return false;
    }

    /**
     * An empty cluster counts as valid so that words without a vowel yet, such as "th", still
     * accept keys; tones are stripped before the list lookups, so "ườ" is checked as "ươ".
     */
    private static boolean isValidVowel(String s) {
        boolean result = true;
        if (s.length() > 0) {
            s = getOriginalVowel(s).toLowerCase();
            result =
                    SINGLE_VOWEL.contains(s) ||
                            DOUBLE_VOWEL.contains(s) ||
                            TRIPLE_VOWEL.contains(s) || VOWEL_MUST_ADD_TONE_AT_LAST.contains(s) || VOWEL_INCOMPLETE.contains(s) || SPECIAL_VOWEL.contains(s);
        }

        return result;
    }

    /**
     * The search string "|" is itself inside the list, so the explicit isEmpty test is what lets
     * an empty ending pass; appending "|" makes "ing" match only as a whole entry.
     */
    private static boolean isValidEnding(String ending) {
        return !UNMEANING_ENDING_ELEMENT.contains(ending + "|") || ending.isEmpty();
    }

    /**
     * Puts tone toneIndex (1 to 5) on the vowel cluster, replacing any existing tone, or appends
     * the key literally.
     */
    private void processInputToneKey(int toneIndex, int keyCode) {
        // A tone key ends the window in which a second 'w' undoes ư.
        mIsChangeableW = false;
        // Kiem tra da ton tai dau chua
        mCurrentTone = getCurrentTone(mVowel);

        // Remove tone
        mVowel = getOriginalVowel(mVowel);


        // nếu input tone giống với tone hien tai
        // 1. remove the tone bằng cách thêm vào end (chinh xac là posConsonant) and return
        if (mCurrentTone != -1 && mCurrentTone == toneIndex) {
            // Typing the same tone again removes it and keeps the key: "bá" plus 's' gives "bas";
            // the tone was already stripped from mVowel on the line before.
            mPosConsonant += (char) keyCode;
            return;
        }

        // nếu input tone chua xuất hiện -> them tone vào
        int vowelPos = getCenterVowelPosition();
        // With no vowel the key stays literal, so "th" plus 's' gives "ths".
        if (vowelPos == -1 || mVowel.length() == 0) {
            // ko co vowel trong word, cu append ben cuoi
            mPosConsonant += (char) keyCode;
            return;
        }


        // Rebuilds the cluster with only the chosen letter replaced; "hoa" plus 's' puts the tone
        // on index 1 and gives "hoá".
        String result = "";
        result += mVowel.substring(0, vowelPos);
        result += replaceTone(toneIndex, mVowel.charAt(vowelPos));
        result += mVowel.substring(vowelPos + 1);

        mVowel = result;
        return;
    }

    /**
     * chuyen nguyen am sang dang co dau thanh theo VOWEL_WITH_TONE_MAP
     *
     * @param value dau thanh (1-5)
     * @return nguyen am co dau thanh
     */
    private String replaceTone(int value, char originalVowel) {


        // Case is recorded first and restored at the end, so 'Ô' with tone 3 gives "Ổ".
        boolean isUpperCase = Character.isUpperCase(originalVowel);
        originalVowel = Character.toLowerCase(originalVowel);
        String result = "";
        // Only column 0 of each row is matched, so the caller must pass an untoned letter; a
        // letter found in no row gives an empty string.
        for (int i = 0; i < 12; i++) {
            // check the change-from vowel
            if (("" + originalVowel).equals(VOWEL_WITH_TONE_MAP[i][0])) {
                result = VOWEL_WITH_TONE_MAP[i][value];
                break;
            }
        }

        return (isUpperCase) ? result.toUpperCase() : result;
    }

    /**
     * 1: sac
     * 2: huyen
     * 3: hoi
     * 4: nga
     * 5: nang
     *
     * @param v
     * @return dau thanh, -1 neu khong co
     */
    private static int getCurrentTone(String v) {
        // Returns the tone of the first toned letter from the left and ignores column 0, so "ười"
        // gives 2 from 'ờ' while 'ư' is skipped.
        v = v.toLowerCase();
        for (int i = 0; i < v.length(); i++) {
            for (int j = 0; j < 12; j++) {
                for (int k = 1; k < 6; k++) {
                    if (("" + (v.charAt(i))).equals(VOWEL_WITH_TONE_MAP[j][k])) {
                        return k;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Vi tri nguyen am dat dau thanh trong mVowel.
     *
     * @return index of vowel character, -1 neu khong co nguyen am
     */
    private int getCenterVowelPosition() {
        // Picks which letter of the cluster carries the tone; the decision uses the lower-cased
        // cluster and the current leading and trailing parts.
        String vowel = mVowel.toLowerCase();

        // A single vowel always carries the tone.
        if (mVowel.length() == 1) {
            return 0;
        } else if (VOWEL_MUST_ADD_TONE_AT_LAST.contains(vowel) || vowel.equals("uyê") || (vowel.equals("uy") && !mPosConsonant.isEmpty())
                || (vowel.length() > 1 && (mPreConsonant.toLowerCase() + vowel.charAt(0)).equals("gi"))) {
            // The tone goes on the last letter for clusters in VOWEL_MUST_ADD_TONE_AT_LAST, for
            // "uyê", for "uy" with trailing letters, and when a leading 'g' plus the first vowel
            // spell "gi": "gí" plus 'a' becomes "giá".
            return mVowel.length() - 1;
        } else {

            // Any other two-letter cluster takes the tone on its first letter, so "mua" with 'f'
            // gives "mùa".
            if (mVowel.length() == 2) {
                return 0;

            }
            // Any other cluster of three or more letters takes the tone on its second letter, so
            // "ươi" with 'f' gives "ười".
            return 1;
        }
    }

    /**
     * Xu ly phim khong phai phim dau thanh (dau mu, dau moc, đ, xoa dau thanh).
     *
     * @param keyCode
     */
    public void processInputAccentKey(char keyCode) {
        // luôn bỏ thuộc tính UW active ở đây
        boolean wasChangeableW = mIsChangeableW;
        // wasChangeableW is captured on the line above before this reset, so only a 'w' typed
        // directly after the bare ư can see that it came from a 'w'.
        mIsChangeableW = false;

        // The tone is removed and remembered here so that the branches below work on base letters;
        // the block at the end puts it back at the position the new cluster calls for.
        mCurrentTone = getCurrentTone(mVowel);
        mVowel = getOriginalVowel(mVowel);
        String vowel = mVowel.toLowerCase();
        String preC = mPreConsonant.toLowerCase();

        // For clusters in UNCOMBINABLE_VOWEL every key except the đ key and the tone-removal key
        // is kept literally. "oa" is exempt so that it can still take 'a' and 'w'. In
        // full-character mode neither mode test holds, so this branch is never taken.
        if (vowel.length() > 1 && UNCOMBINABLE_VOWEL.contains(vowel) &&
                ((keyCode != 'z' && mInputMode == INPUT_MODE_TELEX) || (keyCode != '0' && mInputMode == INPUT_MODE_VNI))
                && ((keyCode != 'd' && mInputMode == INPUT_MODE_TELEX) || (keyCode != '9' && mInputMode == INPUT_MODE_VNI))
                && !vowel.equals("oa")) {
            mPosConsonant += keyCode;
        } else if (mInputMode == INPUT_MODE_TELEX)

        {
            // The branch is chosen on the lower-cased key, while replace keeps the case of the
            // letter it changes and appended keys keep their own case.
            switch (Character.toLowerCase(keyCode)) {
                case 'a': {
                    // The 'a' key is kept literally after "oa", so "hoa" plus 'a' gives "hoaa".
                    if (vowel.equals("oa")) {
                        mPosConsonant += keyCode;
                    } else if (vowel.contains("a") && !vowel.contains("ư")) {
                        // Adds the circumflex, as in "ca" plus 'a' giving "câ"; clusters that
                        // contain ư, such as "ưa", are excluded.
                        mVowel = replace(mVowel, 'a', 'â');
                    } else if (vowel.contains("ă") && !vowel.contains("ư")) {
                        mVowel = replace(mVowel, 'ă', 'â');
                    } else if (vowel.contains("â")) {
                        // A second circumflex key undoes the mark and keeps the key: "câ" plus 'a'
                        // gives "caa".
                        mVowel = replace(mVowel, 'â', 'a');
                        mPosConsonant += keyCode;
                    } else if ((preC + vowel).equals("gi") && mPosConsonant.isEmpty()) {
                        // After a bare "gi" the key becomes a vowel, so "gi" plus 'a' gives "gia".
                        mVowel += keyCode;
                    } else {
                        // The key is left for the next split: on the following keystroke
                        // separateWord reads trailing vowels back into the cluster.
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case 'e': {
                    if (vowel.contains("e") && !vowel.equals("oe") && !vowel.equals("eo") && !vowel.equals("oeo")) {
                        mVowel = replace(mVowel, 'e', 'ê');
                    } else if (vowel.contains("ê")) {
                        mVowel = replace(mVowel, 'ê', 'e');
                        mPosConsonant += keyCode;
                    } else if ((preC + vowel).equals("gi") && mPosConsonant.isEmpty()) {
                        mVowel += keyCode;
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                // dd -> đ
                case 'd': {
                    int preLength = preC.length();
                    // When only consonants have been typed, the last one toggles between d and đ:
                    // "d" plus 'd' gives "đ", and "đ" plus 'd' gives "dd".
                    if (preLength > 0 && mVowel.length() == 0 && mPosConsonant.length() == 0) {
                        char old = mPreConsonant.charAt(preC.length() - 1);

                        if (old == 'd') {
                            mPreConsonant = mPreConsonant.substring(0,
                                    preLength - 1) + 'đ';
                        } else if (old == 'D') {
                            mPreConsonant = mPreConsonant.substring(0,
                                    preLength - 1) + 'Đ';
                        } else if (old == 'đ') {
                            mPreConsonant = mPreConsonant.substring(0,
                                    preLength - 1) + "d" + keyCode;

                        } else if (old == 'Đ') {
                            mPreConsonant = mPreConsonant.substring(0,
                                    preLength - 1) + "D" + keyCode;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (preC.equals("d")) {
                        mPreConsonant = replace(mPreConsonant, 'd', 'đ');
                    } else if (preC.equals("đ")) {
                        mPreConsonant = replace(mPreConsonant, 'đ', 'd');
                        mPosConsonant += keyCode;
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case 'u': {
                    // 'u' joins the vowel only after a bare "gi", giving "giu"; otherwise it is
                    // appended.
                    if ((preC + vowel).equals("gi") && mPosConsonant.isEmpty()) {
                        mVowel += keyCode;
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case 'w': {
                    // With no vowel, or after a bare "gi", 'w' creates ư and arms the undo state,
                    // so "th" plus 'w' gives "thư".
                    if (vowel.length() == 0 || (preC + vowel).equals("gi") && mPosConsonant.isEmpty()) {
                        mVowel += ((Character.isUpperCase(keyCode)) ? 'Ư' : 'ư');
                        mIsChangeableW = true;
                        break;
                    }
                    else if (vowel.equals("a") || vowel.equals("oa")) {
                        mVowel = replace(mVowel, 'a', 'ă');
                    } else if (vowel.equals("â") || vowel.equals("oâ")) {
                        mVowel = replace(mVowel, 'â', 'ă');
                    } else if (vowel.equals("ô") || vowel.equals("ôi")) {
                        mVowel = replace(mVowel, 'ô', 'ơ');
                    } else if (vowel.contains("ă")) {
                        mVowel = replace(mVowel, 'ă', 'a');
                        mPosConsonant += keyCode;
                    } else if (vowel.equals("o") || vowel.equals("oi")) {
                        mVowel = replace(mVowel, 'o', 'ơ');
                    } else if (vowel.equals("ơ") || vowel.equals("ơi")) {
                        mVowel = replace(mVowel, 'ơ', 'o');
                        mPosConsonant += keyCode;
                    } else if (vowel.equals("u") || vowel.equals("ui") || vowel.equals("ua")) {
                        mVowel = replace(mVowel, 'u', 'ư');
                    } else if (vowel.equals("uu")) {
                        // replace changes every matching letter, so only the first letter is
                        // converted and "huu" becomes "hưu" instead of "hưư".
                        mVowel = replace(mVowel.substring(0, 1), 'u', 'ư') + mVowel.substring(1);
                    } else if (vowel.equals("uou")) {
                        mVowel = replace(mVowel, 'o', 'ơ');
                        // After o becomes ơ, only the first two letters are passed to replace so
                        // that the final u stays plain: "uou" becomes "ươu".
                        mVowel = replace(mVowel.substring(0, 2), 'u', 'ư') + mVowel.substring(2);
                    }

                    else if (vowel.equals("ư")) {
                        // If the ư came from a bare 'w', it becomes a literal "w"; otherwise the
                        // horn is undone and the key kept, so "tư" plus 'w' gives "tuw".
                        if (wasChangeableW) {
                            mVowel = replace(mVowel, 'ư', 'w');
                        } else {
                            // trường hợp bình thường
                            mVowel = replace(mVowel, 'ư', 'u');
                            mPosConsonant += keyCode;
                        }
                    }

                    else if (vowel.equals("ưi") || vowel.equals("ưu") || vowel.equals("ưa")) {
                        mVowel = replace(mVowel, 'ư', 'u');
                        mPosConsonant += keyCode;
                    } else {
                        // In "uo" and "uô" both letters get the horn, so "muon" plus 'w' gives
                        // "mươn"; after "th" with a bare two-letter cluster only the o changes,
                        // giving "thuơ".
                        if (vowel.contains("uo")) {
                            if (preC.equals("th") && vowel.length() == 2 && mPosConsonant.length() == 0) {
                                mVowel = replace(mVowel, 'o', 'ơ');
                            } else {
                                mVowel = replace(mVowel, 'o', 'ơ');
                                mVowel = replace(mVowel, 'u', 'ư');
                            }
                        } else if (vowel.contains("uô")) {
                            if (preC.equals("th") && vowel.length() == 2 && mPosConsonant.length() == 0) {
                                mVowel = replace(mVowel, 'ô', 'ơ');
                            } else {
                                mVowel = replace(mVowel, 'ô', 'ơ');
                                mVowel = replace(mVowel, 'u', 'ư');
                            }
                        } else if (vowel.contains("uơ")) {
                            mVowel = replace(mVowel, 'u', 'ư');
                        } else if (vowel.contains("ưo"))
                            mVowel = replace(mVowel, 'o', 'ơ');
                        else if (vowel.contains("ươ")) {
                            mVowel = replace(mVowel, 'ơ', 'o');
                            mVowel = replace(mVowel, 'ư', 'u');
                            mPosConsonant += keyCode;
                        } else
                            mPosConsonant += keyCode;
                    }
                    break;
                }
                // case ô oo
                case 'o': {
                    // As with 'a', an 'o' after "oa" is kept literally.
                    if (vowel.equals("oa")) {
                        mPosConsonant += keyCode;
                    } else if (vowel.contains("o") && !vowel.contains("ư") && (vowel.length() == 1 || vowel.charAt(0) != 'o' || vowel.equals("oi"))) {
                        mVowel = replace(mVowel, 'o', 'ô');
                    } else if (vowel.contains("ưo")) {
                        mVowel = replace(mVowel, 'o', 'ô');
                        mVowel = replace(mVowel, 'ư', 'u');
                    } else if (vowel.contains("ơ") && !vowel.contains("ư")) {
                        mVowel = replace(mVowel, 'ơ', 'ô');
                    } else if (vowel.contains("ô")) {

                        mVowel = replace(mVowel, 'ô', 'o');
                        mPosConsonant += keyCode;
                    } else if ((preC + vowel).equals("gi") && mPosConsonant.isEmpty()) {
                        mVowel += keyCode;
                    } else if (vowel.contains("ươ")) {
                        mVowel = replace(mVowel, 'ư', 'u');
                        mVowel = replace(mVowel, 'ơ', 'ô');
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case 'z': {
                    // Without a tone the 'z' is literal ("ba" plus 'z' gives "baz"); with one,
                    // clearing mCurrentTone stops the block at the end from putting it back, so
                    // "bá" plus 'z' gives "ba".
                    if (mCurrentTone == -1) {
                        mPosConsonant += keyCode;
                    } else {
                        mCurrentTone = -1;
                    }
                    break;
                }
                default: {
                    // A final consonant after "uơ" completes it to "ươ", so "thuơ" plus 'n' gives
                    // "thươn"; any key after "ưo" turns it into "ươ".
                    if (vowel.equals("uơ") && isPostConsonant("" + Character.toLowerCase(keyCode))) {
                        mVowel = replace(mVowel, 'u', 'ư');
                    } else if (vowel.equals("ưo")) {
                        mVowel = replace(mVowel, 'o', 'ơ');
                    }
                    // All other keys, such as consonants, 'i' and 'y', are appended and re-split
                    // on the next keystroke.
                    mPosConsonant += keyCode;
                }
            }
        } else {
            // The digit branch matches the raw key with no lower-casing.
            switch (keyCode) {
                // '6' tries, in order, to undo or add a circumflex on a, then on o, then on e, so
                // "ca" gives "câ", "to" gives "tô" and "te" gives "tê"; if none applies the digit
                // is kept.
                case '6': {
                    if (vowel.contains("â")) {
                        mVowel = replace(mVowel, 'â', 'a');
                        mPosConsonant += keyCode;
                    } else {
                        String pre1 = replace(mVowel, 'a', 'â');
                        pre1 = replace(pre1, 'ă', 'â');
                        // The candidate is used only if it changed something, since an unchanged
                        // valid cluster would also pass isValidVowel.
                        if (isValidVowel(pre1.toLowerCase()) &&
                                !mVowel.equals(pre1)
                        ) {
                            mVowel = pre1;
                        } else if (vowel.contains("ô")) {
                            mVowel = replace(mVowel, 'ô', 'o');
                            mPosConsonant += keyCode;
                        } else {
                            String pre2 = replace(mVowel, 'o', 'ô');
                            pre2 = replace(pre2, 'ơ', 'ô');
                            if (isValidVowel(pre2.toLowerCase()) &&
                                    !mVowel.equals(pre2)) {
                                mVowel = pre2;
                            }
                            else if (vowel.contains("ê")) {
                                mVowel = replace(mVowel, 'ê', 'e');
                                mPosConsonant += keyCode;
                            } else {
                                String pre3 = replace(mVowel, 'e', 'ê');
                                if (isValidVowel(pre3.toLowerCase()) &&
                                        !mVowel.equals(pre3)) {
                                    mVowel = pre3;
                                } else {
                                    mPosConsonant += keyCode;
                                }
                            }
                        }
                    }
                    break;
                }
                case '7': {
                    // '7' follows the Telex 'w' rules for uo, ươ and uu; for a single o, ô or u
                    // the horn is added only if the new cluster is valid, so "mu" plus '7' gives
                    // "mư".
                    if (vowel.equals("uo") && preC.equals("th") && mPosConsonant.length() == 0) {
                        mVowel = replace(mVowel, 'o', 'ơ');
                    } else if (vowel.contains("uo")) {
                        mVowel = replace(mVowel, 'o', 'ơ');
                        mVowel = replace(mVowel, 'u', 'ư');
                    } else if (vowel.contains("ươ")) {
                        mVowel = replace(mVowel, 'ư', 'u');
                        mVowel = replace(mVowel, 'ơ', 'o');
                        mPosConsonant += keyCode;
                    } else if (vowel.equals("uu")) {
                        mVowel = "ưu";
                    } else if (vowel.contains("o")) {
                        String pre = replace(mVowel, 'o', 'ơ');
                        if (isValidVowel(pre)) {
                            mVowel = pre;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (vowel.contains("ô")) {
                        String pre = replace(mVowel, 'ô', 'ơ');
                        if (isValidVowel(pre)) {
                            mVowel = pre;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (vowel.contains("ơ")) {
                        mVowel = replace(mVowel, 'ơ', 'o');
                        mPosConsonant += keyCode;
                    } else if (vowel.contains("u")) {
                        String pre = replace(mVowel, 'u', 'ư');
                        if (isValidVowel(pre)) {
                            mVowel = pre;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (vowel.contains("ư")) {
                        mVowel = replace(mVowel, 'ư', 'u');
                        mPosConsonant += keyCode;
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;

                }
                case '8': {
                    // '8' adds a breve to a or â when the result is valid and removes an existing
                    // one, so "ca" plus '8' gives "că" and "că" plus '8' gives "ca8".
                    if (vowel.contains("a")) {
                        String pre = replace(mVowel, 'a', 'ă');
                        if (isValidVowel(pre)) {
                            mVowel = pre;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (vowel.contains("ă")) {
                        mVowel = replace(mVowel, 'ă', 'a');
                        mPosConsonant += keyCode;
                    } else if (vowel.contains("â")) {
                        String pre = replace(mVowel, 'â', 'ă');
                        if (isValidVowel(pre)) {
                            mVowel = pre;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case '9': {
                    int preLength = preC.length();
                    // Same toggling as the Telex 'd' key, with '9' kept literally where 'd' would
                    // be, so "đ" plus '9' gives "d9".
                    if (preLength > 0 && mVowel.length() == 0 && mPosConsonant.length() == 0) {
                        char old = mPreConsonant.charAt(preC.length() - 1);

                        if (old == 'd') {
                            mPreConsonant = mPreConsonant.substring(0, preLength - 1) + 'đ';
                        } else if (old == 'D') {
                            mPreConsonant = mPreConsonant.substring(0, preLength - 1) + 'Đ';
                        } else if (old == 'đ') {
                            mPreConsonant = mPreConsonant.substring(0, preLength - 1) + "d" + keyCode;

                        } else if (old == 'Đ') {
                            mPreConsonant = mPreConsonant.substring(0, preLength - 1) + "D" + keyCode;
                        } else {
                            mPosConsonant += keyCode;
                        }
                    } else if (preC.equals("d")) {
                        mPreConsonant = replace(mPreConsonant, 'd', 'đ');
                    } else if (preC.equals("đ")) {
                        mPreConsonant = replace(mPreConsonant, 'đ', 'd');
                        mPosConsonant += keyCode;
                    } else {
                        mPosConsonant += keyCode;
                    }
                    break;
                }
                case '0': {
                    // '0' removes the tone the same way 'z' does in Telex.
                    if (mCurrentTone == -1) {
                        mPosConsonant += keyCode;
                    } else {
                        mCurrentTone = -1;
                    }
                    break;
                }
                default:
                    // As in Telex, a final consonant after "uơ" completes it to "ươ".
                    if (vowel.equals("uơ") && isPostConsonant("" + Character.toLowerCase(keyCode))) {
                        mVowel = replace(mVowel, 'u', 'ư');
                    }
                    mPosConsonant += keyCode;
            }
        }

        //Set tone
        if (!mVowel.isEmpty() && mCurrentTone != -1) {
            // The previous index is kept as a fallback; the tone is then placed where
            // getCenterVowelPosition puts it for the new cluster, so it can move, as in "gí" plus
            // 'a' giving "giá", or stay, as in "mú" plus 'w' giving "mứ".
            int oldPos = mCurrentToneIndex;
            mCurrentToneIndex = getCenterVowelPosition();

            if (mCurrentToneIndex == -1) {
                mCurrentToneIndex = oldPos;
            }

            // The letter at the new position is untoned at this point, as replaceTone requires,
            // and replaceTone keeps its case.
            char c = mVowel.charAt(mCurrentToneIndex);
            mVowel =
                    mVowel.substring(0, mCurrentToneIndex) +
                            replaceTone(
                                    mCurrentTone,
                                    c) + mVowel.substring(mCurrentToneIndex + 1);
        }
    }

    /**
     * Bo dau thanh cua mot ky tu nguyen am, giu nguyen chu hoa/thuong.
     *
     * @param singleVowel mot ky tu
     * @return ky tu khong dau thanh, null neu singleVowel khong phai mot ky tu
     */
    private static String getSingleVowel(String singleVowel) {
        // Only single characters are handled; getOriginalVowel always passes exactly one.
        if (singleVowel.length() != 1) return null;
        String result = singleVowel;
        boolean isUpperCase = Character.isUpperCase(singleVowel.charAt(0));

        // The map is built here on first use, so static entry points that reach this method work
        // without a constructed instance.
        if (mVowelMap == null || mVowelMap.size() == 0) initVowelMap();

        // Letters that are not toned vowels come back unchanged, so "b" stays "b" and "ư" stays
        // "ư".
        if (mVowelMap.get(singleVowel.toLowerCase()) != null) {
            result = mVowelMap.get(singleVowel.toLowerCase());
            if (isUpperCase) result = result.toUpperCase();
        }
        return result;
    }

    /**
     * Lấy ra nguyên âm ko dau thanh từ một nguyên âm
     *
     * @param s char vietnamseVowel
     * @return Nguyên âm không dấu thanh.
     */
    private static String getOriginalVowel(String s) {
        // Strips tones letter by letter while keeping other marks and case, so "Ười" becomes
        // "Ươi".
        String vowelList = "";
        for (int i = 0; i < s.length(); i++) {
            vowelList += getSingleVowel("" + s.charAt(i));
        }
        return vowelList;
    }

    /**
     * Check a Vowel is a SINGLE vowel
     */
    private static boolean isSingleVowel(String s) {
        // The tone is stripped and the letter lower-cased first, so "Ế" counts as a single vowel.
        return SINGLE_VOWEL.contains(getSingleVowel(s).toLowerCase());
    }

    /**
     * Kiem tra preConsonant có hợp lệ hay không
     */
    private static boolean isPreConsonant(String s) {
        if (s == null) return false;
        boolean result = false;

        // An empty leading part is valid, which lets words start with a vowel.
        if (s.length() == 0) return true;

        if (PRECONSONANT.contains(s)) result = true;

        // Any cluster ending in d or đ is also accepted, so the "dd" state that the d key can
        // produce still passes.
        return result || s.charAt(s.length() - 1) == 'd' || s.charAt(s.length() - 1) == 'đ';
    }

    /**
     * Kiem tra posConsonant có hợp lệ hay không
     *
     * @param s posConsonant
     */
    private static boolean isPostConsonant(String s) {
        // An empty trailing part is valid, and "h" and "g" are rejected on their own because they
        // would otherwise be found inside "ch", "nh" and "ng".
        return s != null && !s.equals("h") && !s.equals("g") &&
                (s.length() == 0 ||
                        POSTCONSONANT.contains(s));
    }


    /**
     * Changes the mode for every instance because the field is static.
     */
    public static void setInputMode(int mode) {
        mInputMode = mode;
    }

    public static int getInputMode() {
        return mInputMode;
    }

    /**
     * Callers pass the lower-cased key; Telex uses the letters s, f, r, x and j, and every other
     * mode uses the digits 1 to 5.
     */
    private int getInputTone(char input) {

        if (mInputMode == INPUT_MODE_TELEX) {
            if (input == 's') return TONE_KEY_RISING_TONE;
            else if (input == 'f') return TONE_KEY_DOWN_TONE;
            else if (input == 'r') return TONE_KEY_QUESTION;
            else if (input == 'x') return TONE_KEY_WAVE;
            else if (input == 'j') return TONE_KEY_DOT;
        } else {
            switch (input) {
                case '1':
                    return TONE_KEY_RISING_TONE;
                case '2':
                    return TONE_KEY_DOWN_TONE;
                case '3':
                    return TONE_KEY_QUESTION;
                case '4':
                    return TONE_KEY_WAVE;
                case '5':
                    return TONE_KEY_DOT;
            }
        }
        return TONE_KEY_NONE;
    }

    /**
     * The tone values double as column indices into VOWEL_WITH_TONE_MAP, and minus one as indices
     * into TONE_LIST.
     */
    public final static int TONE_KEY_NONE = -1;
    public final static int TONE_KEY_RISING_TONE = 1;
    public final static int TONE_KEY_DOWN_TONE = 2;
    public final static int TONE_KEY_QUESTION = 3;
    public final static int TONE_KEY_WAVE = 4;
    public final static int TONE_KEY_DOT = 5;

    /**
     * Finds the first match case-insensitively; if that letter is upper case, every copy of it
     * becomes the upper-case new letter, otherwise every lower-case copy is replaced, so "Ôi" with
     * ô to ơ becomes "Ơi".
     */
    private String replace(String s, char curChar, char newChar) {
        int curPos = s.toLowerCase().indexOf(curChar);
        if (curPos != -1) {
            boolean isUpperCase = Character.isUpperCase(s.charAt(curPos));
            if (isUpperCase) {
                return s.replace(s.charAt(curPos), Character.toUpperCase(newChar));
            } else {
                return s.replace(curChar, newChar);
            }
        }
        return s;
    }

    // Phan giai
    public static String decompose(String strInput, int decomposeType) {
        // Only the text before the first '_' is decomposed, and it sets the shared static parts as
        // a side effect.
        separateWord(strInput.split("_")[0]);
        String result = "";

        String s_preConsonant = mPreConsonant;
        String s_vowel = mVowel;

        int tone = getCurrentTone(s_vowel);
        String originalVowel = getOriginalVowel(s_vowel);
        String vowelList = "";
        String lastVowelList = "";


        // With decomposeType 0 each marked vowel is written as its full key pair, so "người"
        // becomes "nguwowif"; with any other value only the base letters stay in place and the
        // mark keys move to the end, giving "nguoiwf".
        for (int j = 0; j < originalVowel.length(); j++) {
            String temp = mAccentMap.get("" + originalVowel.charAt(j));
            if (temp == null) {
                vowelList += originalVowel.charAt(j);
            } else {
                if (decomposeType == 0) {
                    vowelList += temp;
                } else {
                    vowelList += temp.charAt(0);
                    lastVowelList += temp.charAt(1);
                }
            }
        }
        // Two horn keys in a row are merged into one, because a single Telex 'w' on "uo" already
        // makes "ươ".
        lastVowelList = lastVowelList.replace("ww", "w");
        if (tone > 0) {
            lastVowelList += TONE_LIST.charAt(tone - 1);
        }

        // A lower-case đ is written as the two keys "dd".
        s_preConsonant = s_preConsonant.contains("đ") ? s_preConsonant.replace("đ", "dd") : s_preConsonant;

        result = s_preConsonant + vowelList + mPosConsonant + lastVowelList;
        return result;
    }

    /**
     * Decomposes a vowel cluster alone, always writing each marked vowel as its full key pair and
     * the tone key last, so "ườ" becomes "uwowf".
     */
    public static String decomposeVowel(String s_vowel) {
        int tone = getCurrentTone(s_vowel);
        String originalVowel = getOriginalVowel(s_vowel);
        String vowelList = "";

        // tone = -1 not found
        for (int j = 0; j < originalVowel.length(); j++) {
            String temp = mAccentMap.get("" + originalVowel.charAt(j));
            vowelList += temp == null ? originalVowel.charAt(j) : temp;
        }

        if (tone > 0) {
            vowelList += TONE_LIST.charAt(tone - 1);
        }
        return vowelList;
    }

    /**
     * Returns the lower-cased word plus variants with one vowel letter swapped for each of its
     * tone and mark forms; the list is raw and can hold duplicates.
     */
    public static ArrayList getChangeableString(String s) {

        s = s.toLowerCase();
        int j;
        ArrayList<String> resultList = new ArrayList<>();
        String changeToString = "";

        separateWord(s);
        // Without a vowel the result is the word itself and, if it contains 'd', a copy with every
        // d changed to đ.
        if (mVowel.length() == 0) {
            String temp_word_replace_d_dd = s;
            resultList.add(temp_word_replace_d_dd);
            if (temp_word_replace_d_dd.contains("d"))
                resultList.add(temp_word_replace_d_dd.replace("d", "đ"));
            return resultList;
        }

        ArrayList<String> vowelReplace = new ArrayList<>();
        // Only untoned base letters match a row through column 0, so toned letters add no
        // variants; "mua" yields 12 entries from u and 18 from a, and "mua" itself appears twice
        // because column 0 is the letter itself.
        for (int i = 0; i < mVowel.length(); i++) {
            for (j = 0; j < 12; j++) {
                if (VOWEL_CHANGEABLE_MAP[j][0].equals("" + mVowel.charAt(i))) {
                    for (int k = 0; k < 18; k++) {
                        // Rows are padded with empty strings, so the scan stops at the first pad;
                        // the ư row, for example, gives 6 variants.
                        if (VOWEL_CHANGEABLE_MAP[j][k].equals(""))
                            break;
                        // String.replace changes every copy of that letter in the cluster, not
                        // just the letter at index i.
                        vowelReplace.add(mVowel.replace("" + mVowel.charAt(i), VOWEL_CHANGEABLE_MAP[j][k]));
                    }
                    break;
                }
            }
        }

        for (int i = 0; i < vowelReplace.size(); i++) {
            changeToString = mPreConsonant + vowelReplace.get(i) + mPosConsonant;
            resultList.add(changeToString);
        }

        // If the leading part contains d, the whole variant list is added again with đ, so "da"
        // gives 36 entries.
        String temp_word_replace_d_dd = mPreConsonant;
        if (temp_word_replace_d_dd.contains("d")) {
            temp_word_replace_d_dd = temp_word_replace_d_dd.replace("d", "đ");
            for (int i = 0; i < vowelReplace.size(); i++) {
                changeToString = temp_word_replace_d_dd + vowelReplace.get(i) + mPosConsonant;
                resultList.add(changeToString);
            }
        }
        return resultList;
    }

    /**
     * combine uses this to arm the undo state after a bare Telex 'w' on an empty word.
     */
    public void setChangeableW(boolean changeableW) {
        mIsChangeableW = changeableW;
    }
}
