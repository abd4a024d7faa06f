/*
 * Keeps fixed, ordered lists of drawable resource IDs in static fields, one per icon category, and
 * hands icons out either by list position or as a whole list. initialize() must run first: it
 * clears and refills every list, and until then each list is empty, so every index lookup returns
 * R.drawable.icon_empty and getIcons returns empty lists. A position in a list serves as the
 * icon's identifier, matching the order of the add calls in the initialize methods. Each list
 * starts with icon_empty at index 0.
 */
package net.valvaren.lightcontrol.common;

import java.util.ArrayList;

import net.valvaren.lightcontrol.R;
import net.valvaren.lightcontrol.common.types.LcIcon;

public class IconManager {

	//region Members

	static LcIconArray mAllIcons    = new LcIconArray();
	static LcIconArray mPresetIcons = new LcIconArray();
	static LcIconArray mMoodIcons   = new LcIconArray();
	static LcIconArray mStateIcons  = new LcIconArray();

	//endregion

	//region Helpers

	private static void addAllIcon(int id) {
		// Each helper wraps the ID in a new LcIcon and appends it, so the icon's index equals the
		// list's size before the call.
		LcIcon icon = new LcIcon();
		icon.setResourceId(id);
		mAllIcons.add(icon);
	}

	private static void addPresetIcon(int id) {
		LcIcon icon = new LcIcon();
		icon.setResourceId(id);
		mPresetIcons.add(icon);
	}

	private static void addMoodIcon(int id) {
		LcIcon icon = new LcIcon();
		icon.setResourceId(id);
		mMoodIcons.add(icon);
	}

	private static void addStateIcon(int id) {
		LcIcon icon = new LcIcon();
		icon.setResourceId(id);
		mStateIcons.add(icon);
	}

	//endregion

	//region Public Interface

	public static int getPresetIconByIndex(int index) {
		// An index at or past the list size, including any index before initialize() has filled
		// the list, returns the same icon_empty that index 0 holds. Callers therefore can't tell a
		// blank selection from an unknown one by the returned ID.
		return index < mPresetIcons.size() ? mPresetIcons.get(index).getResourceId() : R.drawable.icon_empty;
	}

	public static int getMoodIconByIndex(int index) {
		// The mood list holds 37 entries, so indices 0 to 36 map to icons and 37 upward return
		// icon_empty.
		return index < mMoodIcons.size() ? mMoodIcons.get(index).getResourceId() : R.drawable.icon_empty;
	}

	public static int getStateIconByIndex(int index) {
		// With the ten state icons, index 5 yields icon_cross_white (after empty, text_on,
		// text_off, ct and colors), while index 10 falls back to icon_empty.
		return index < mStateIcons.size() ? mStateIcons.get(index).getResourceId() : R.drawable.icon_empty;
	}

	public static ArrayList<LcIcon> getIcons(IconsType iconsType) {
		ArrayList<LcIcon> iconsList;

		// IT_INVALID, and any value without a case, reaches the default branch, which returns a
		// fresh empty list rather than null.
		switch (iconsType) {
			case IT_ALL: {
				iconsList = mAllIcons.getArrayList();
				break;
			}
			case IT_PRESETS: {
				iconsList = mPresetIcons.getArrayList();
				break;
			}
			case IT_MOODS: {
				iconsList = mMoodIcons.getArrayList();
				break;
			}
			case IT_STATES: {
				iconsList = mStateIcons.getArrayList();
				break;
			}
			default: {
				iconsList = new ArrayList<LcIcon>();
			}
			break;
		}

		return iconsList;
	}

	/**
	 * Each call fills only its own list, so their order doesn't matter. Each one starts with
	 * clear(), so calling initialize() again rebuilds the lists instead of appending duplicates.
	 * Without the clear, a second copy would be appended and the index lookups would still resolve
	 * to the first copy.
	 */
	public static void initialize() {
		initializeAllIcons();
		initializePresetIcons();
		initializeMoodIcons();
		initializeStateIcons();
	}

	//endregion

	//region Private Interface

	private static void initializeAllIcons() {
		mAllIcons.clear();
		addAllIcon(R.drawable.icon_empty);
	}

	private static void initializePresetIcons() {
		// Every entry's position here is its lookup index, so new icons belong at the end.
		// Inserting or reordering lines changes which icon an existing index resolves to.
		mPresetIcons.clear();
		addPresetIcon(R.drawable.icon_empty);

		addPresetIcon(R.drawable.icon_colors);

		addPresetIcon(R.drawable.icon_rainbow_1);
		addPresetIcon(R.drawable.icon_rainbow_2);

		addPresetIcon(R.drawable.icon_ct);
		addPresetIcon(R.drawable.icon_kitchen_1);
		addPresetIcon(R.drawable.icon_bedroom_1);
		addPresetIcon(R.drawable.icon_living_room_1);
		addPresetIcon(R.drawable.icon_bathtub_2);

		addPresetIcon(R.drawable.icon_sand_clock_1);
		addPresetIcon(R.drawable.icon_sand_clock_2);

		addPresetIcon(R.drawable.icon_preset_1);
		addPresetIcon(R.drawable.icon_book_1);
		addPresetIcon(R.drawable.icon_dinner_table_1);
		addPresetIcon(R.drawable.icon_dinner_table_2);
		addPresetIcon(R.drawable.icon_plate_1);
		addPresetIcon(R.drawable.icon_glass_red_wine_1);
		addPresetIcon(R.drawable.icon_glass_red_wine_2);
		addPresetIcon(R.drawable.icon_bottle_glass_red_wine_1);
		addPresetIcon(R.drawable.icon_bottle_glass_red_wine_2);

		addPresetIcon(R.drawable.icon_pumpkin_1);
		addPresetIcon(R.drawable.icon_pumpkin_2);
		addPresetIcon(R.drawable.icon_party_hat_1);

		addPresetIcon(R.drawable.icon_concentrate_1);
		addPresetIcon(R.drawable.icon_energize_1);
		addPresetIcon(R.drawable.icon_relax_1);
		addPresetIcon(R.drawable.icon_relax_2);

		addPresetIcon(R.drawable.icon_baby_1);
		addPresetIcon(R.drawable.icon_carrots_1);

		addPresetIcon(R.drawable.icon_text_on_white);
		addPresetIcon(R.drawable.icon_text_off_white);

		addPresetIcon(R.drawable.icon_bedroom_2);
		addPresetIcon(R.drawable.icon_bedroom_3);
		addPresetIcon(R.drawable.icon_bedroom_4);
		addPresetIcon(R.drawable.icon_bedroom_4_pink);
		addPresetIcon(R.drawable.icon_cake_1);
		addPresetIcon(R.drawable.icon_cake_2);
		addPresetIcon(R.drawable.icon_closet_1);
		addPresetIcon(R.drawable.icon_closet_2);
		addPresetIcon(R.drawable.icon_kitchen_2);
		addPresetIcon(R.drawable.icon_locker_unlocked_1);
		addPresetIcon(R.drawable.icon_office_desk_1);
		addPresetIcon(R.drawable.icon_party_whistle_1);
		addPresetIcon(R.drawable.icon_shower_stall_1);
		addPresetIcon(R.drawable.icon_whiskey_glass_1);
		addPresetIcon(R.drawable.icon_whiskey_glass_2);
		addPresetIcon(R.drawable.icon_whiskey_glass_3);
		addPresetIcon(R.drawable.icon_whiskey_glass_4);
		addPresetIcon(R.drawable.icon_whiskey_glass_5);
		addPresetIcon(R.drawable.icon_cigar_1);
		addPresetIcon(R.drawable.icon_cigar_2);
		addPresetIcon(R.drawable.icon_speakers_1);
		addPresetIcon(R.drawable.icon_speakers_2);
		addPresetIcon(R.drawable.icon_speakers_3);
		addPresetIcon(R.drawable.icon_bear_1);
		addPresetIcon(R.drawable.icon_bear_2);
		addPresetIcon(R.drawable.icon_bear_3);
		addPresetIcon(R.drawable.icon_bear_4);
		addPresetIcon(R.drawable.icon_bear_5);
		addPresetIcon(R.drawable.icon_cat_1);
		addPresetIcon(R.drawable.icon_cat_2);
		addPresetIcon(R.drawable.icon_cat_3);
		addPresetIcon(R.drawable.icon_dog_1);
		addPresetIcon(R.drawable.icon_dog_2);
		addPresetIcon(R.drawable.icon_duck_1);
		addPresetIcon(R.drawable.icon_duckling_1);
		addPresetIcon(R.drawable.icon_duckling_2);
		addPresetIcon(R.drawable.icon_feather_1);
		addPresetIcon(R.drawable.icon_feather_2);
		addPresetIcon(R.drawable.icon_feather_3);
		addPresetIcon(R.drawable.icon_house_1);
		addPresetIcon(R.drawable.icon_house_2);
		addPresetIcon(R.drawable.icon_house_3);
		addPresetIcon(R.drawable.icon_lamp_1);
		addPresetIcon(R.drawable.icon_lindt_1);
		addPresetIcon(R.drawable.icon_tv_1);
		addPresetIcon(R.drawable.icon_tv_2);
		addPresetIcon(R.drawable.icon_tv_3);
		addPresetIcon(R.drawable.icon_tv_4);
		addPresetIcon(R.drawable.icon_tv_retro_1);
		addPresetIcon(R.drawable.icon_tv_retro_2);
		addPresetIcon(R.drawable.icon_tv_retro_3);
		addPresetIcon(R.drawable.icon_tv_retro_4);
		addPresetIcon(R.drawable.icon_tv_retro_5);

		addPresetIcon(R.drawable.icon_christmas_decoration_1);
		addPresetIcon(R.drawable.icon_christmas_house_1);
		addPresetIcon(R.drawable.icon_christmas_house_2);
		addPresetIcon(R.drawable.icon_christmas_house_3);
		addPresetIcon(R.drawable.icon_christmas_lights_1);
		addPresetIcon(R.drawable.icon_christmas_table_1);
		addPresetIcon(R.drawable.icon_christmas_table_2);
		addPresetIcon(R.drawable.icon_christmas_tree_1);
		addPresetIcon(R.drawable.icon_christmas_tree_2);
	}

	private static void initializeMoodIcons() {
		// Same rule as presets: icon_empty stays first and new entries go last, keeping existing
		// indices pointing at the same icons.
		mMoodIcons.clear();

		addMoodIcon(R.drawable.icon_empty);

		addMoodIcon(R.drawable.icon_ct);
		addMoodIcon(R.drawable.icon_colors);

		addMoodIcon(R.drawable.icon_rainbow_1);
		addMoodIcon(R.drawable.icon_rainbow_2);

		addMoodIcon(R.drawable.icon_sand_clock_1);
		addMoodIcon(R.drawable.icon_sand_clock_2);

		addMoodIcon(R.drawable.icon_book_1);
		addMoodIcon(R.drawable.icon_text_on_white);
		addMoodIcon(R.drawable.icon_text_off_white);

		addMoodIcon(R.drawable.icon_concentrate_1);
		addMoodIcon(R.drawable.icon_energize_1);
		addMoodIcon(R.drawable.icon_relax_1);
		addMoodIcon(R.drawable.icon_relax_2);

		addMoodIcon(R.drawable.icon_cake_1);
		addMoodIcon(R.drawable.icon_cake_2);
		addMoodIcon(R.drawable.icon_speakers_1);
		addMoodIcon(R.drawable.icon_speakers_2);
		addMoodIcon(R.drawable.icon_speakers_3);
		addMoodIcon(R.drawable.icon_tv_1);
		addMoodIcon(R.drawable.icon_tv_2);
		addMoodIcon(R.drawable.icon_tv_3);
		addMoodIcon(R.drawable.icon_tv_4);
		addMoodIcon(R.drawable.icon_tv_retro_1);
		addMoodIcon(R.drawable.icon_tv_retro_2);
		addMoodIcon(R.drawable.icon_tv_retro_3);
		addMoodIcon(R.drawable.icon_tv_retro_4);
		addMoodIcon(R.drawable.icon_tv_retro_5);

		addMoodIcon(R.drawable.icon_christmas_decoration_1);
		addMoodIcon(R.drawable.icon_christmas_house_1);
		addMoodIcon(R.drawable.icon_christmas_house_2);
		addMoodIcon(R.drawable.icon_christmas_house_3);
		addMoodIcon(R.drawable.icon_christmas_lights_1);
		addMoodIcon(R.drawable.icon_christmas_table_1);
		addMoodIcon(R.drawable.icon_christmas_table_2);
		addMoodIcon(R.drawable.icon_christmas_tree_1);
		addMoodIcon(R.drawable.icon_christmas_tree_2);
	}

	private static void initializeStateIcons() {
		// Ten entries, indices 0 to 9. icon_cross_white appears only in this list.
		mStateIcons.clear();

		addStateIcon(R.drawable.icon_empty);

		addStateIcon(R.drawable.icon_text_on_white);
		addStateIcon(R.drawable.icon_text_off_white);
		addStateIcon(R.drawable.icon_ct);
		addStateIcon(R.drawable.icon_colors);
		addStateIcon(R.drawable.icon_cross_white);

		addStateIcon(R.drawable.icon_concentrate_1);
		addStateIcon(R.drawable.icon_energize_1);
		addStateIcon(R.drawable.icon_relax_1);
		addStateIcon(R.drawable.icon_relax_2);
	}

	//endregion

	//region Types

	public enum IconsType {
		/**
		 * Has no list of its own; getIcons gives an empty list for it.
		 */
		IT_INVALID,

		IT_ALL,
		IT_PRESETS,
		IT_MOODS,
		IT_STATES,
	}

	//endregion
}
