package com.bririlix.animalringtone;

/**
 * The animals, in list order. Row i of both tables is animal number i + 1.
 */
public class RingtoneConfig {

	/**
	 * Per animal: [0] its number (1..20, used in shared file names), [1] its picture drawable,
	 * [2] its sound (raw resource).
	 */
	public static int[][] ringtoneTable = {
			{ 1, R.drawable.animal_1, R.raw.animal_1 },
			{ 2, R.drawable.animal_2, R.raw.animal_2 },
			{ 3, R.drawable.animal_3, R.raw.animal_3 },
			{ 4, R.drawable.animal_4, R.raw.animal_4 },
			{ 5, R.drawable.animal_5, R.raw.animal_5 },
			{ 6, R.drawable.animal_6, R.raw.animal_6 },
			{ 7, R.drawable.animal_7, R.raw.animal_7 },
			{ 8, R.drawable.animal_8, R.raw.animal_8 },
			{ 9, R.drawable.animal_9, R.raw.animal_9 },
			{ 10, R.drawable.animal_10, R.raw.animal_10 },
			{ 11, R.drawable.animal_11, R.raw.animal_11 },
			{ 12, R.drawable.animal_12, R.raw.animal_12 },
			{ 13, R.drawable.animal_13, R.raw.animal_13 },
			{ 14, R.drawable.animal_14, R.raw.animal_14 },
			{ 15, R.drawable.animal_15, R.raw.animal_15 },
			{ 16, R.drawable.animal_16, R.raw.animal_16 },
			{ 17, R.drawable.animal_17, R.raw.animal_17 },
			{ 18, R.drawable.animal_18, R.raw.animal_18 },
			{ 19, R.drawable.animal_19, R.raw.animal_19 },
			{ 20, R.drawable.animal_20, R.raw.animal_20 },
	};

	/**
	 * Per animal: [0] the name the list shows, [1] its English name, [2] its colour, [3] its theme
	 * page under assets/html.
	 */
	public static String[][] themeTable = {
			{ "گربه", "Cat", "#E53935", "theme_1.htm" },
			{ "سگ", "Dog", "#D81B60", "theme_2.htm" },
			{ "گاو", "Cow", "#8E24AA", "theme_3.htm" },
			{ "گوسفند", "Sheep", "#5E35B1", "theme_4.htm" },
			{ "اسب", "Horse", "#3949AB", "theme_5.htm" },
			{ "خروس", "Rooster", "#1E88E5", "theme_6.htm" },
			{ "اردک", "Duck", "#039BE5", "theme_7.htm" },
			{ "شیر", "Lion", "#00ACC1", "theme_8.htm" },
			{ "فیل", "Elephant", "#00897B", "theme_9.htm" },
			{ "میمون", "Monkey", "#43A047", "theme_10.htm" },
			{ "قورباغه", "Frog", "#7CB342", "theme_11.htm" },
			{ "جغد", "Owl", "#C0CA33", "theme_12.htm" },
			{ "الاغ", "Donkey", "#FDD835", "theme_13.htm" },
			{ "بز", "Goat", "#FFB300", "theme_14.htm" },
			{ "مرغ", "Hen", "#FB8C00", "theme_15.htm" },
			{ "گرگ", "Wolf", "#F4511E", "theme_16.htm" },
			{ "زنبور", "Bee", "#6D4C41", "theme_17.htm" },
			{ "کلاغ", "Crow", "#757575", "theme_18.htm" },
			{ "جوجه", "Chick", "#546E7A", "theme_19.htm" },
			{ "دلفین", "Dolphin", "#212121", "theme_20.htm" },
	};

	public enum AdNetwork {
		AD_ALL, AD_Null, AD_GoogleAdMob, AD_GoogleVideoAdMob, AD_DISABLE
	}
}
