/*
 * Holds a fixed table of 160 string constants, each made by passing an escaped literal to
 * StringCipher.decode while the class initializes. The values are not computed lazily: the Java
 * runtime runs every static initializer in source order the first time the class is initialized.
 * That means the first read of any field pays for all 160 decode calls, and later reads just
 * return the stored references. Because each value comes from a method call rather than a constant
 * expression, none is a compile-time constant, so callers read the fields from this class at run
 * time instead of copying them into their own class files. All fields are final references to
 * immutable strings, and the class has no other state.
 */
package com.weltaria.jtpano.keys;

/**
 * Declared final so it cannot be subclassed, and it has no instance members, so all use goes
 * through the static fields. To add an entry, append another initializer in the same shape. Its
 * decode call then joins the single batch that runs during class initialization, so each new entry
 * adds to the cost of the first access to any field.
 */
final public class EncodedStrings
{
	/**
	 * Initializers run from top to bottom, so this decode call runs first. If StringCipher.decode
	 * throws for any entry, the first access to the class fails with ExceptionInInitializerError.
	 * The class then stays unusable for the rest of the run, and later accesses fail with
	 * NoClassDefFoundError rather than trying the decode again.
	 */
	public static final String encodedText01 = StringCipher.decode("s\u00ad\u00d4\u00ec\u00e0\u00fc\u00f1\u0105\u00eb\u00c8\u00fb\u00d2\u0101\u00d8\u00c7\u00fa\u00e7\u00e3\u00e5\u00b3\u00ea\u00d9\u00d2\u00a3\u00db\u00d9\u00ece");
	/**
	 * Every literal in the table begins with the character s and ends with the character e, with
	 * escaped characters in between; this short one shows that framing most plainly. A new entry
	 * that copies the framing has the same shape as every existing one.
	 */
	public static final String encodedText02 = StringCipher.decode("s\u00eb\u00fc\u00e2e");
	/**
	 * The Java compiler turns the backslash escapes into real characters before it parses the
	 * source. The argument that decode receives therefore holds those characters, one char per
	 * escape, not the escape text itself.
	 */
	public static final String encodedText03 = StringCipher.decode("s\u00e8\u00c0\u00e7\u00e0e");
	public static final String encodedText04 = StringCipher.decode("s\u00e1\u00fb\u00df\u00ea\u00f8\u00e7\u0108\u00b4\u0102\u00fbe");
	public static final String encodedText05 = StringCipher.decode("s\u00e2\u0102\u00f5\u00ea\u00f6\u00f1\u00fd\u00eb\u00c8\u00d0\u00db\u00bc\u00da\u0108e");
	public static final String encodedText06 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00ed\u00f2\u00fb\u00f9\u00fe\u00fa\u00e0\u00fa\u00e4\u00fd\u0105\u00dce");
	/**
	 * This literal is the literal of encodedText06 with more escaped characters inserted before
	 * the closing e. The two fields are still decoded separately, so editing one literal never
	 * changes the other.
	 */
	public static final String encodedText07 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00ed\u00f2\u00fb\u00f9\u00fe\u00fa\u00e0\u00fa\u00e4\u00fd\u0105\u00dc\u00d2\u00f4\u00e5\u0111\u00f5e");
	/**
	 * The literals for encodedText06 through encodedText10 all open with the same seven escaped
	 * characters after the leading s and differ only after that point. When you edit or search for
	 * one by hand, compare the whole literal, not only its start.
	 */
	public static final String encodedText08 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00ed\u00f2\u00fb\u00e8\u0105\u0103\u00d0\u00fa\u00ea\u00ffe");
	public static final String encodedText09 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00ed\u00f2\u00fb\u00fa\u010d\u00f8\u00e5\u00f2\u00eae");
	public static final String encodedText10 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00ed\u00f2\u00fb\u00eb\u0108\u010e\u00df\u00f9\u00e6\u00f9\u00fb\u00d9\u00ef\u00f0\u00f7e");
	/**
	 * This literal shares only its first four escaped characters with the group above it and then
	 * diverges. It is also one of the longer entries in this part of the table.
	 */
	public static final String encodedText11 = StringCipher.decode("s\u00e0\u0102\u00f6\u00db\u00fc\u00e7\u00ff\u00f6\u0106\u0104\u00d6\u00fb\u00db\u00f7\u00fb\u00e7\u00f6\u00ee\u00f0\u010c\u00f1\u00f2\u00d6\u0107\u0108\u010be");
	public static final String encodedText12 = StringCipher.decode("s\u00ad\u00f7\u00ed\u00f3\u00f8\u00ee\u010b\u00e8\u00fd\u00c6\u00d4\u00fde");
	/**
	 * The literals of encodedText13 and encodedText14 match except for their last three escaped
	 * characters before the closing e. One wrong character here would silently give the other
	 * field's input a near twin.
	 */
	public static final String encodedText13 = StringCipher.decode("s\u00af\u00c3\u00ac\u00ac\u00b8\u00b2\u00ca\u00b8\u00d0\u00c9e");
	public static final String encodedText14 = StringCipher.decode("s\u00af\u00c3\u00ac\u00ac\u00b8\u00b2\u00ca\u00b9\u00c9\u00c7e");
	public static final String encodedText15 = StringCipher.decode("s\u00e0\u0102\u00f6\u00df\u00fa\u00e6\u010b\u00fe\u0107\u0103\u00e0\u00ee\u00db\u010be");
	/**
	 * This literal is character for character the same as the one for encodedText15, so both
	 * fields are built from the same input. They are still two separate fields, and whether they
	 * end up pointing at the same String instance depends on what decode returns.
	 */
	public static final String encodedText16 = StringCipher.decode("s\u00e0\u0102\u00f6\u00df\u00fa\u00e6\u010b\u00fe\u0107\u0103\u00e0\u00ee\u00db\u010be");
	public static final String encodedText17 = StringCipher.decode("s\u00dd\u00fc\u00e2e");
	public static final String encodedText18 = StringCipher.decode("s\u00f3\u0105\u00eae");
	/**
	 * The literal for encodedText139 is the same as this one. This literal is also the starting
	 * run of the literals for encodedText24, encodedText95 and encodedText143, which each add more
	 * escaped characters after it.
	 */
	public static final String encodedText19 = StringCipher.decode("s\u00e4\u00fc\u00ea\u00e1e");
	public static final String encodedText20 = StringCipher.decode("s\u00f1\u00fc\u00f8\u00e1e");
	public static final String encodedText21 = StringCipher.decode("s\u00f2\u0102\u00f2\u00dd\u00f6\u00e1\u010f\u00f0\u0113\u00fce");
	public static final String encodedText22 = StringCipher.decode("s\u00f1\u0107\u00df\u00f0\u00efe");
	public static final String encodedText23 = StringCipher.decode("s\u00ec\u00f8\u00f2\u00f3\u00f9\u00f4\u0107\u00e6\u0102\u0105\u00d7\u00fce");
	/**
	 * This literal begins with the same four escaped characters as encodedText19 and then
	 * continues.
	 */
	public static final String encodedText24 = StringCipher.decode("s\u00e4\u00fc\u00ea\u00e1\u00e9\u00f0\u00fd\u00f4\u00fee");
	public static final String encodedText25 = StringCipher.decode("s\u00e2\u0102\u00f5\u00ea\u00f6\u00f1\u00fd\u00eb\u00f8\u0104\u00e0\u00f1\u00dce");
	public static final String encodedText26 = StringCipher.decode("s\u00e3\u00e7\u00df\u00e3e");
	public static final String encodedText27 = StringCipher.decode("s\u00e1\u0105\u00e3\u00dd\u00fe\u00e7\u0110\u00f0\u0106\u00fce");
	public static final String encodedText28 = StringCipher.decode("s\u00e8\u00fc\u00f3\u00e6\u00ff\u00f0e");
	public static final String encodedText29 = StringCipher.decode("s\u00c8\u00f2\u00ca\u00cb\u00d1e");
	public static final String encodedText30 = StringCipher.decode("s\u00f1\u0107\u00df\u00ee\u00fe\u00a2\u010e\u00ec\u010a\u010c\u00d6\u0100\u00eb\u00b9e");
	public static final String encodedText31 = StringCipher.decode("s\u00e7\u00f6\u00ed\u00ea\u00b8\u00f2\u010a\u00ee\u00c7\u00fb\u00d2\u0101e");
	/**
	 * The literals of encodedText32 and encodedText33 differ in just one escaped character, the
	 * third. The rest of the two literals is the same.
	 */
	public static final String encodedText32 = StringCipher.decode("s\u00e1\u0103\u00ae\u00aa\u00fa\u00f0\u0103\u00b5\u00fd\u00f8\u00e5e");
	public static final String encodedText33 = StringCipher.decode("s\u00e1\u0103\u00af\u00aa\u00fa\u00f0\u0103\u00b5\u00fd\u00f8\u00e5e");
	/**
	 * This literal holds just the two escaped characters that start the literals of encodedText32,
	 * encodedText33 and encodedText54.
	 */
	public static final String encodedText34 = StringCipher.decode("s\u00e1\u0103e");
	/**
	 * The literals of encodedText35 and encodedText36 differ only in their second escaped
	 * character.
	 */
	public static final String encodedText35 = StringCipher.decode("s\u00ac\u0103\u00ec\u00e3\u00b8\u00e6\u00fd\u00fbe");
	public static final String encodedText36 = StringCipher.decode("s\u00ac\u00fd\u00ee\u00e3\u00b8\u00e6\u00fd\u00fbe");
	public static final String encodedText37 = StringCipher.decode("s\u00ac\u00f4\u00ee\u00e7e");
	public static final String encodedText38 = StringCipher.decode("s\u00ac\u0107\u00eb\u00ece");
	public static final String encodedText39 = StringCipher.decode("s\u00af\u00c1\u00e2\u00dd\u00fee");
	public static final String encodedText40 = StringCipher.decode("s\u00ee\u00f4\u00e1\u00e7\u00eb\u00e9\u0101\u00c1e");
	/**
	 * The escaped values in this literal lie far above the one-byte range, unlike most entries
	 * before it. Java still stores each escape as a single UTF-16 char, so the literal's length
	 * counts one per escape whatever its value.
	 */
	public static final String encodedText41 = StringCipher.decode("s\u5c07\u8958\u5c0a\u628ce");
	/**
	 * This literal is repeated exactly for encodedText98 further down.
	 */
	public static final String encodedText42 = StringCipher.decode("s\u00eb\u00f8\u00f1\u00ef\u00eb\u00e9\u0101e");
	public static final String encodedText43 = StringCipher.decode("s\u00f5\u00fc\u00e4\u00e5e");
	/**
	 * The literals of encodedText44 and encodedText45 differ only in their second escaped
	 * character. The literal of encodedText46 differs from both in its first two escaped
	 * characters, and the last three escaped characters are the same in all three.
	 */
	public static final String encodedText44 = StringCipher.decode("s\u00e1\u0107\u00f5\u00dd\u00fae");
	public static final String encodedText45 = StringCipher.decode("s\u00e1\u0100\u00f5\u00dd\u00fae");
	public static final String encodedText46 = StringCipher.decode("s\u00b1\u00fa\u00f5\u00dd\u00fae");
	public static final String encodedText47 = StringCipher.decode("s\u00f3\u0101\u00e7\u00f3\u00eb\u00f2e");
	public static final String encodedText48 = StringCipher.decode("s\u00ad\u00f7\u00df\u00f0\u00eb\u00b1\u0100\u00e8\u010d\u00f8e");
	public static final String encodedText49 = StringCipher.decode("s\u00e1\u00fb\u00eb\u00eb\u00ee\u00a2\u00d3\u00be\u00d0e");
	public static final String encodedText50 = StringCipher.decode("s\u00e1\u0102\u00ec\u00f0\u00ef\u00f0\u0110\u00c1\u00c8\u00c6\u00d5\u00fc\u00ee\u0106\u0103\u00e7\u00e0\u00e4\u00f7\u00cc\u00f4\u00fd\u00ec\u0105\u0104\u0107\u00f5\u00fce");
	/**
	 * This entry's literal is among the longer ones near the middle of the table. Its decode call
	 * runs at the same moment as the short ones, during class initialization.
	 */
	public static final String encodedText51 = StringCipher.decode("s\u00cb\u0102\u00e0\u00e5\u00f6\u00e7\u00bc\u00da\u0108\u0103\u00e6\u0101\u00e0\u0107\u0105e");
	public static final String encodedText52 = StringCipher.decode("s\u00f0\u00f8\u00ef\u00f1\u00ef\u00f5\u0110\u00d0\u00fde");
	public static final String encodedText53 = StringCipher.decode("s\u00df\u00f7\u00f4\u00e1\u00fc\u00f6\u00e5\u00ebe");
	public static final String encodedText54 = StringCipher.decode("s\u00e1\u0103\u009e\u00ef\u00fe\u00e3\u0110\u00fc\u00fee");
	public static final String encodedText55 = StringCipher.decode("s\u00e7\u0106\u00c2\u00eb\u0101\u00f0\u0108\u00f6\u00fa\u00fb\u00da\u00fb\u00dee");
	public static final String encodedText56 = StringCipher.decode("s\u00f1\u00fb\u00ed\u00ee\u00fe\u00e5\u0111\u00fbe");
	public static final String encodedText57 = StringCipher.decode("s\u00d0\u00f8\u00e1\u00e1\u00f3\u00f8\u0101\u00f9e");
	public static final String encodedText58 = StringCipher.decode("s\u00e2\u00d9\u00e7\u00ea\u00f3\u00f5\u0104e");
	/**
	 * From here through encodedText83, most literals use escaped values well above the one-byte
	 * range. They are still ordinary Java string literals, and the same decode call handles them
	 * as it handles the entries above.
	 */
	public static final String encodedText59 = StringCipher.decode("s\u7137\u528e\u62d1\u5f7ce");
	public static final String encodedText60 = StringCipher.decode("s\u7137\u528e\u5c07\u8941e");
	public static final String encodedText61 = StringCipher.decode("s\u6be1\u57bb\u4e89\u8ff9e");
	public static final String encodedText62 = StringCipher.decode("s\u7f65\u7f80\u4e89\u8ff9e");
	public static final String encodedText63 = StringCipher.decode("s\u4e89\u9010\u5c0a\u628ce");
	public static final String encodedText64 = StringCipher.decode("s\u7fcf\u7f6f\u5f80\u5eb4\uff96\u4e8d\u9019\u7f4f\u6bfbe");
	public static final String encodedText65 = StringCipher.decode("s\u7fcf\u7f6f\u5f80\u5eb4\uff96\u4e8d\u9019\u6709\u50f5e");
	public static final String encodedText66 = StringCipher.decode("s\u619d\u8cb5\u6126\u5c75e");
	public static final String encodedText67 = StringCipher.decode("s\u7702\u65c2\u637f\uff7de");
	/**
	 * This literal mixes two escaped values from the one-byte range with many far higher ones.
	 * Mixing ranges in one literal makes no difference to how Java compiles it.
	 */
	public static final String encodedText68 = StringCipher.decode("s\u00c6\u00dc\uff8a\u628d\u52a4\u4e8d\u9019\u5c10\u895e\u4f1de");
	public static final String encodedText69 = StringCipher.decode("s\uff8a\u61b2\u8a47\u4e89\u95a3\uff8e\u7315\u6196\u6441\u83e7\u7f4a\u4fed\uff78\u4ea3\u9014\u57a8\u57bf\uff9ae");
	public static final String encodedText70 = StringCipher.decode("s\u5284\u4f3e\u7f57\u6787\u5455e");
	public static final String encodedText71 = StringCipher.decode("s\u7fcf\u7f6f\u9052\u575a\u6637\u713b\u660c\u63f5\u4ea6\u6bfa\u78dfe");
	public static final String encodedText72 = StringCipher.decode("s\u678b\u5334\u56e6\u4e89\u65b9\u6383\u6649\u7140\uffa5\u9264\u6621\u4e98\u8ff4e");
	public static final String encodedText73 = StringCipher.decode("s\u00d1\u00d7\u53df\u5bd4\u5132\u7afc\u9690\u4e94\u8e4c\uffa3\u8c68\u52ad\u96db\u4e98\u4f32\u65ff\u4f75\u4ecb\u5492\u522a\u925d\u8c63\uff76e");
	public static final String encodedText74 = StringCipher.decode("s\u548b\u7a83e");
	public static final String encodedText75 = StringCipher.decode("s\u7cf9\u581ee");
	public static final String encodedText76 = StringCipher.decode("s\u72c6\u67bfe");
	public static final String encodedText77 = StringCipher.decode("s\u59a5\u5ca2e");
	public static final String encodedText78 = StringCipher.decode("s\u8c6b\u8a93e");
	public static final String encodedText79 = StringCipher.decode("s\u6674\u9687e");
	public static final String encodedText80 = StringCipher.decode("s\u7bfe\u4f5ee");
	public static final String encodedText81 = StringCipher.decode("s\u4e89\u9010\u4f04\u6be0\u5f1e\u75aa\u7720\u75af\u62d0\u906f\u4e7c\u900a\u4efde");
	public static final String encodedText82 = StringCipher.decode("s\u51cb\u8dcc\u4e89\u8ff9e");
	public static final String encodedText83 = StringCipher.decode("s\u62d1\u5f93e");
	/**
	 * The literal for encodedText85 starts with the same seven escaped characters as this one, and
	 * so does the literal for encodedText133 further down.
	 */
	public static final String encodedText84 = StringCipher.decode("s\u00e6\u0107\u00f2\u00ec\u00c4\u00b1\u00cb\u00ea\u00c7\u0105\u00da\u00fb\u00dc\u00fa\u0106\u00f0\u00ad\u00e3\u00f2\u00cc\u00f1\u00f2\u00e2\u0100\u0106\u00c7\u00f6\u00fb\u00f3\u00a2\u0100\u0100\u00f2\u00fc\u00ed\u00eae");
	public static final String encodedText85 = StringCipher.decode("s\u00e6\u0107\u00f2\u00ec\u00c4\u00b1\u00cb\u00e8\u00fd\u0104\u00da\u00fb\u00a5\u0106\u0100\u00e6\u00e4\u00e2\u00f3\u0115\u00be\u00f1\u00e3\u00c6\u00f9\u00fc\u0101\u0101\u00f1\u00a3\u0111\u0100\u00df\u00f7\u00ac\u00dd\u00ed\u00f6\u0105\u00f6\u0107e");
	public static final String encodedText86 = StringCipher.decode("s\u00ae\u00c4\u00b0\u00af\u00be\u00b7\u00d2\u00be\u00d1\u00d0\u00d2\u00ef\u00da\u00fc\u00fc\u00de\u00af\u00b1\u00b6\u00d0\u00c4\u00c3\u00ab\u00ce\u00d0\u00d1\u00f5\u00fa\u00e6\u00d8\u0104\u0103e");
	public static final String encodedText87 = StringCipher.decode("s\u00e7\u0106\u00dd\u00ef\u0103\u00f5\u0110\u00ec\u0106\u00f8\u00e1\u00fde");
	public static final String encodedText88 = StringCipher.decode("s\u00f0\u0108\u00ec\u00ea\u00f3\u00f0\u0103\u00e6\u00fa\u0107\u00e1\u00ec\u00e5\u00f9\u0104\u00dde");
	public static final String encodedText89 = StringCipher.decode("s\u00f1\u0107\u00ac\u00e0\u00eb\u00f6e");
	public static final String encodedText90 = StringCipher.decode("s\u00f2\u010c\u00ee\u00e1e");
	public static final String encodedText91 = StringCipher.decode("s\u00ee\u00f4\u00e1\u00e7\u00f8\u00e3\u0109\u00ece");
	public static final String encodedText92 = StringCipher.decode("s\u00e7\u0101\u00f2\u00e4\u00ef\u00c8\u00fd\u00ea\u00fe\u00eb\u00ea\u00fd\u00dce");
	/**
	 * This is one of the longer literals in the table. Like every other entry, it is decoded only
	 * once, during class initialization.
	 */
	public static final String encodedText93 = StringCipher.decode("s\u00eb\u0108\u00f1\u00f0\u00aa\u00b3\u00cc\u00a7\u0106\u0100\u00df\u0102\u00eb\u00fd\u00b7\u00eb\u00e7\u00ef\u00fb\u00bd\u0104\u00f6\u00da\u00b7\u010b\u00fb\u0106\u00fd\u00e8\u00e2\u00bf\u00fe\u00e2e");
	public static final String encodedText94 = StringCipher.decode("s\u00fa\u00b6\u00a8e");
	public static final String encodedText95 = StringCipher.decode("s\u00e4\u00fc\u00ea\u00e1\u00da\u00e3\u0110\u00efe");
	public static final String encodedText96 = StringCipher.decode("s\u00f2\u00f4\u00e5e");
	public static final String encodedText97 = StringCipher.decode("s\u00f2\u00fb\u00e3\u009c\u00f7\u00e3\u0105\u00f5\u00b9\u010b\u00e3\u00f2\u00d8\u00fc\u00b7\u00e1\u00e3\u00a0\u00ed\u0110\u00b0e");
	/**
	 * This literal is exactly the same as the literal of encodedText42, so both fields come from
	 * the same input.
	 */
	public static final String encodedText98 = StringCipher.decode("s\u00eb\u00f8\u00f1\u00ef\u00eb\u00e9\u0101e");
	public static final String encodedText99 = StringCipher.decode("s\u00f3\u0105\u00e7e");
	public static final String encodedText100 = StringCipher.decode("s\u00f4\u00fc\u00f1\u00e5\u00ec\u00eb\u0108\u00f0\u010d\u0110e");
	public static final String encodedText101 = StringCipher.decode("s\u00e2\u00f8\u00f1\u00df\u00fc\u00eb\u010c\u00fb\u0102\u0106\u00dfe");
	public static final String encodedText102 = StringCipher.decode("s\u00e6\u00fc\u00ec\u00f0e");
	public static final String encodedText103 = StringCipher.decode("s\u00eb\u00fc\u00eb\u00e1\u00fe\u00fb\u010c\u00ece");
	/**
	 * The literal for encodedText147 repeats this literal exactly.
	 */
	public static final String encodedText104 = StringCipher.decode("s\u00df\u0103\u00ee\u00e8\u00f3\u00e5\u00fd\u00fb\u0102\u0106\u00df\u00bc\u00ed\u0106\u00fb\u00a6\u00e0\u00ee\u00e8\u010f\u00ff\u00f7\u00d9\u00c5\u0108\u00f9\u00f7\u0103\u00e4\u00db\u0104\u00ca\u00df\u0105\u00e1\u00e4\u00f3\u00f8\u0101e");
	public static final String encodedText105 = StringCipher.decode("s\u00f2\u00fc\u00f2\u00e8\u00efe");
	public static final String encodedText106 = StringCipher.decode("s\u00f2\u00f8\u00f6\u00f0\u00b9\u00f2\u0108\u00e8\u0102\u0105e");
	/**
	 * This literal and the literal of encodedText112 both begin with the whole literal of
	 * encodedText110, followed by one shared escaped character, and then they diverge.
	 */
	public static final String encodedText107 = StringCipher.decode("s\u00bf\u00f6\u00e1\u00e1\u00fa\u00f6\u00c9\u00d9\u00fa\u0105\u00d8\u00f2\u00eae");
	public static final String encodedText108 = StringCipher.decode("s\u00c1\u0102\u00ec\u00f0\u00ef\u00f0\u0110\u00b4\u00eb\u00f8\u00df\u00f4\u00dce");
	public static final String encodedText109 = StringCipher.decode("s\u00d9\u00c0\u00ad\u00d9e");
	/**
	 * This literal is the shared starting run of the literals for encodedText107 and
	 * encodedText112.
	 */
	public static final String encodedText110 = StringCipher.decode("s\u00bf\u00f6\u00e1\u00e1\u00fa\u00f6e");
	/**
	 * This is by far the longest literal in the table, so its decode call is likely the largest
	 * single share of the one-time start-up cost. Java limits a single string constant to 65535
	 * bytes in its encoded form, and this literal is far below that.
	 */
	public static final String encodedText111 = StringCipher.decode("s\u00e7\u0100\u00df\u00e3\u00ef\u00b1\u0103\u00f0\u00ff\u00c3\u0091\u00f6\u00e4\u00f9\u00fe\u00dd\u00ae\u00ea\u00f4\u0102\u00f7\u00ba\u0095\u0100\u0105\u00f9\u00fb\u00fd\u00b2\u00e4\u0109\u010d\u00e3\u00fa\u00aa\u009c\u00f3\u00ef\u00fd\u00ee\u00fe\u00c6\u00e1\u00f7\u00e7\u00fd\u00fe\u00a4\u009f\u00e1\u00f4\u010d\u00fc\u00f7\u00d8\u00f8\u010c\u0101\u0103\u0106\u00b2\u00ec\u00cc\u0110\u00e6\u0102\u00e1\u00e7\u0101\u00e3\u0112\u00ec\u00c6\u00fd\u00dd\u00ee\u00ea\u0100\u00c3\u0098\u00e0\u00f0\u00f4\u0109\u00f9\u00f1\u00d6\u010b\u0101\u0107\u0102\u00c7\u00fb\u00d5\u010c\u0109\u00a9\u010b\u00eb\u00e8\u00b6\u00a2\u00fd\u00f7\u0109\u0103\u00da\u00f0\u00d8\u010c\u0100\u00e7\u00ed\u00af\u00fa\u010b\u00f4\u00bc\u00e2\u010a\u00c5\u0110\u0104\u010b\u00e7\u00e3\u0102\u0112\u00eb\u00f8\u00ec\u00f0\u00b6\u00a2\u00fd\u00f7\u0109\u0103\u00da\u00f0\u00d8\u010c\u0100\u00e7\u00ed\u00af\u00fc\u00ca\u00fd\u0101\u00a2\u010f\u00fa\u00f9\u0104\u00c4\u00a3\u00d5\u010f\u010d\u00ea\u00fc\u00e1\u00dd\u00fe\u00eb\u010b\u00f5\u00c8\u010f\u009e\u00fa\u00ea\u00c5\u00f8\u00e8\u00ef\u00ec\u00ed\u0100\u00f1\u0102\u00de\u0106\u0106\u00c4\u00b4\u00f9\u00f3\u00e4\u010b\u0106\u00e1\u00f4\u00f2\u00e5\u00f9\u00f0\u00cb\u00fd\u0107\u00fb\u009f\u00fa\u00ea\u00c5\u00fc\u00f0\u00e2\u00e5\u00f0\u00c9\u00b0\u00ef\u00e5\u0107\u0104\u0101\u00f7\u00f9\u00f7\u00dd\u010e\u010b\u00ad\u0109\u00ec\u00e0\u00b8\u00ef\u010f\u00b4\u0109\u0106\u00e8\u00f2\u00e9\u0108\u0106\u00e1\u00ed\u00f4\u00b0\u00bd\u00f1\u00fe\u00e5\u0103\u0101\u00fb\u00f5\u010c\u00ec\u00e3\u010d\u00cc\u00eb\u0106\u00f5\u00eb\u00fc\u00e6\u00c8\u00a7\u00c3\u00c6\u009be");
	public static final String encodedText112 = StringCipher.decode("s\u00bf\u00f6\u00e1\u00e1\u00fa\u00f6\u00c9\u00d3\u00fa\u0105\u00d8\u0102\u00d8\u00ff\u00fce");
	public static final String encodedText113 = StringCipher.decode("s\u00f8\u00fb\u00ab\u00bf\u00d8e");
	public static final String encodedText114 = StringCipher.decode("s\u00c1\u00fb\u00df\u00ee\u00fd\u00e7\u0110e");
	public static final String encodedText115 = StringCipher.decode("s\u00d3\u00e7\u00c4\u00a9\u00c2e");
	/**
	 * The literal of encodedText148 is this literal without its last escaped character, and the
	 * literal of encodedText118 is this literal with two more escaped characters added.
	 */
	public static final String encodedText116 = StringCipher.decode("s\u00e0\u010c\u00f2\u00e1\u00fd\u00bfe");
	public static final String encodedText117 = StringCipher.decode("s\u00d0\u00f4\u00ec\u00e3\u00efe");
	public static final String encodedText118 = StringCipher.decode("s\u00e0\u010c\u00f2\u00e1\u00fd\u00bf\u00cc\u00b4e");
	public static final String encodedText119 = StringCipher.decode("s\u00d3\u0106\u00e3\u00ee\u00b7\u00c3\u0103\u00ec\u0107\u010be");
	/**
	 * This is the second-longest literal in the table. Most of its escaped values sit below those
	 * of the long entry encodedText111.
	 */
	public static final String encodedText120 = StringCipher.decode("s\u00cb\u0102\u00f8\u00e5\u00f6\u00ee\u00fd\u00b6\u00cd\u00c5\u00a1\u00ad\u009f\u00fb\u0106\u00e5\u00ef\u00e1\u00f8\u0106\u00f2\u00fa\u00da\u00d2\u00b8\u00e5\u00e7\u00e1\u00c8\u0094\u00d7\u00cb\u00ae\u00ce\u009e\u00d3\u00f3\u00f0\u0100\u00f6\u0110\u010a\u0091\u00db\u00cb\u00b8\u00cc\u00a6\u00b1\u00bb\u00a4\u00f1\u0102\u00f7\u00d9\u00fc\u0106\u010c\u00c3\u00cc\u00b1\u00a4\u00da\u00bd\u00ac\u00e1\u00c3\u00d0\u00aa\u00c5\u00e8\u00d9\u00b9\u00c8\u009f\u00be\u00a5\u00cc\u00ca\u00aa\u00b1\u00bb\u00a4\u00cb\u00de\u00d3\u00c9\u00b7\u00db\u00e4\u00e6\u00b8\u00b5\u00a2\u00cf\u00cb\u00b3\u00c3\u00b5\u00ae\u00c1\u00bd\u00bc\u00b5\u00e7\u00dc\u00c5\u00ad\u00ba\u00e4\u00e9\u0098\u00b2\u00ae\u00b4\u00cb\u00c0\u00c2\u00aa\u00c7\u00ce\u00c6\u00c7\u00c8\u00be\u0094\u00cd\u00eb\u00c3\u00e7\u009e\u00bf\u00d6\u00d4\u00bc\u00ba\u00c7\u00c7\u009f\u00c1\u00ac\u00c8\u00cd\u00a6\u00b1\u00b1\u00b9\u00cf\u00cb\u00ae\u00a3\u00e5\u00dd\u00ec\u00b4\u00db\u00cf\u00c6\u00bf\u00d0\u00ac\u00c8\u00ac\u00af\u00ba\u00b9\u00ce\u00c0\u00c2e");
	public static final String encodedText121 = StringCipher.decode("s\u00c1\u0102\u00ec\u00ea\u00ef\u00e5\u0110\u00f0\u0108\u0105e");
	public static final String encodedText122 = StringCipher.decode("s\u00c9\u00f8\u00e3\u00ec\u00b7\u00c3\u0108\u00f0\u010f\u00fce");
	public static final String encodedText123 = StringCipher.decode("s\u00cb\u00d7\u00b3e");
	public static final String encodedText124 = StringCipher.decode("s\u00d9\u00dfe");
	/**
	 * This literal is the starting run of the literals for encodedText84, encodedText85 and
	 * encodedText133. The literal of encodedText126 begins with a different first escaped
	 * character and otherwise shares these four.
	 */
	public static final String encodedText125 = StringCipher.decode("s\u00e6\u0107\u00f2\u00ece");
	public static final String encodedText126 = StringCipher.decode("s\u00c6\u0107\u00f2\u00ec\u00cd\u00f1\u010a\u00f5\u00fe\u00fa\u00e5\u00f6\u00e6\u0106\u00e8\u00ed\u00e4\u00f5\u00e9\u00dde");
	/**
	 * This literal extends the literal of encodedText44 with more escaped characters after it.
	 */
	public static final String encodedText127 = StringCipher.decode("s\u00e1\u0107\u00f5\u00dd\u00fa\u00bc\u00ff\u00eb\u0106\u00f8e");
	public static final String encodedText128 = StringCipher.decode("s\u00a1\u00c8\u00b0\u00b5\u00c1\u00e4\u0101e");
	public static final String encodedText129 = StringCipher.decode("s\u00c2\u00d8\u00d1e");
	public static final String encodedText130 = StringCipher.decode("s\u00e7\u0101\u00f4\u00dd\u00f6\u00eb\u0100\u00a7\u0107\u0100\u00df\u00f2\u0097\u0108\u00f8\u00ec\u00e2\u00e8\u00bee");
	public static final String encodedText131 = StringCipher.decode("s\u00a3\u00bb\u00da\u00e0\u00b4\u00abe");
	public static final String encodedText132 = StringCipher.decode("s\u00da\u00f7\u00a9e");
	public static final String encodedText133 = StringCipher.decode("s\u00e6\u0107\u00f2\u00ec\u00c4\u00b1\u00cb\u00f0\u0106\u00fe\u009f\u00fb\u00e0\u0106\u00fc\u00da\u00ee\u00f8\u00b2\u0100\u00fe\u00bd\u00d9\u00f8\u010c\u00c7\u00f7\u00c7\u00b4\u00a2\u00cf\u00cb\u00b6\u00c2\u00af\u00ac\u00b8\u00e6\u00fd\u00fbe");
	public static final String encodedText134 = StringCipher.decode("s\u00af\u00c3\u00ac\u00e0\u00eb\u00f6e");
	public static final String encodedText135 = StringCipher.decode("s\u00af\u00c1\u00ae\u00aa\u00bd\u00b1e");
	public static final String encodedText136 = StringCipher.decode("s\u00ee\u0105\u00ed\u00e3\u00fc\u00e7\u010f\u00fae");
	public static final String encodedText137 = StringCipher.decode("s\u00df\u00f5\u00ed\u00ee\u00fee");
	public static final String encodedText138 = StringCipher.decode("s\u00cb\u00e6e");
	/**
	 * This literal is the same as the literal of encodedText19, which makes this the second field
	 * built from that input.
	 */
	public static final String encodedText139 = StringCipher.decode("s\u00e4\u00fc\u00ea\u00e1e");
	public static final String encodedText140 = StringCipher.decode("s\u00f0\u010ae");
	public static final String encodedText141 = StringCipher.decode("s\u00ac\u00c1\u00ace");
	public static final String encodedText142 = StringCipher.decode("s\u00df\u0101\u00e2\u00ee\u00f9\u00eb\u0100\u00b5\u0107\u00fc\u00e5\u00bb\u00da\u0107\u0105\u00e6\u00ad\u00c3\u00d3\u00eb\u00de\u00d3\u00b8\u00eb\u00e1\u00ee\u00dd\u00ec\u00dc\u00d3\u00e2\u00e5\u00bf\u00e1\u00c5\u00c1e");
	/**
	 * This literal extends the shared four-character start used by encodedText19 with more
	 * characters, just as encodedText24 and encodedText95 do.
	 */
	public static final String encodedText143 = StringCipher.decode("s\u00e4\u00fc\u00ea\u00e1\u00f8\u00e3\u0109\u00ece");
	public static final String encodedText144 = StringCipher.decode("s\u00f3\u0101\u00e9\u00ea\u00f9\u00f9\u010ae");
	public static final String encodedText145 = StringCipher.decode("s\u00f2\u0105\u00f3\u00e1e");
	public static final String encodedText146 = StringCipher.decode("s\u00ec\u0108\u00ea\u00e8e");
	/**
	 * This literal repeats the literal of encodedText104 character for character.
	 */
	public static final String encodedText147 = StringCipher.decode("s\u00df\u0103\u00ee\u00e8\u00f3\u00e5\u00fd\u00fb\u0102\u0106\u00df\u00bc\u00ed\u0106\u00fb\u00a6\u00e0\u00ee\u00e8\u010f\u00ff\u00f7\u00d9\u00c5\u0108\u00f9\u00f7\u0103\u00e4\u00db\u0104\u00ca\u00df\u0105\u00e1\u00e4\u00f3\u00f8\u0101e");
	/**
	 * This literal is the shortest of the three related entries, encodedText148, encodedText116
	 * and encodedText118. Each of the other two adds escaped characters to the one before it.
	 */
	public static final String encodedText148 = StringCipher.decode("s\u00e0\u010c\u00f2\u00e1\u00fde");
	/**
	 * This and the remaining short entries use escaped values in a narrow band below those of most
	 * earlier entries. They are decoded the same way.
	 */
	public static final String encodedText149 = StringCipher.decode("s\u00c9\u00d8\u00d7e");
	public static final String encodedText150 = StringCipher.decode("s\u00ce\u00e5\u00c7\u00c9\u00cb\u00d4\u00f5e");
	public static final String encodedText151 = StringCipher.decode("s\u00d2\u00d8\u00d6\u00d0e");
	public static final String encodedText152 = StringCipher.decode("s\u00c7\u00e1\u00d2\u00c1\u00d1\u00c7\u00eee");
	public static final String encodedText153 = StringCipher.decode("s\u00ca\u00e2\u00cc\u00c3e");
	public static final String encodedText154 = StringCipher.decode("s\u00c2\u00d8\u00c4\u00bd\u00df\u00ce\u00f0e");
	public static final String encodedText155 = StringCipher.decode("s\u00a7\u00cee");
	public static final String encodedText156 = StringCipher.decode("s\u00c2\u00e5\u00cd\u00cce");
	public static final String encodedText157 = StringCipher.decode("s\u00d2\u00d4\u00c0\u00c8\u00cfe");
	public static final String encodedText158 = StringCipher.decode("s\u00c7\u00d9e");
	public static final String encodedText159 = StringCipher.decode("s\u00c3\u00eb\u00c7\u00cf\u00de\u00d5e");
	/**
	 * This is the last initializer. Once it returns, class initialization is complete, and from
	 * then on reading any field returns its stored reference without calling StringCipher.decode
	 * again.
	 */
	public static final String encodedText160 = StringCipher.decode("s\u00c1\u00e5\u00c3\u00bd\u00de\u00c7e");
}
