/*
 * Fixed set of event categories: an integer code for each category, and three arrays of banners,
 * icons and SavedCategory entries, all indexed by that code.
 */
package co.elvetix.loja.android.utils;

import co.elvetix.loja.android.POJOS.SavedCategory;
import co.elvetix.loja.android.R;

public class Categorias {
	
	/**
	 * The codes double as array indices, so they must stay contiguous from 0 and in the same order
	 * as the arrays; CAT_FERIA = 6 selects element 6 of each array.
	 */
	public static final int CAT_DEFAULT = 0;
	public static final int CAT_ACTIVIDAD = 1;
	public static final int CAT_CONCIERTO = 2;
	public static final int CAT_CULTURAL = 3;
	public static final int CAT_DEPORTE = 4;
	public static final int CAT_FAMILIAR = 5;
	public static final int CAT_FERIA = 6;
	public static final int CAT_FIESTA = 7;
	public static final int CAT_NIGHTLIFE = 8;
	public static final int CAT_TALLER = 9;
	
	/**
	 * The default slot, index 0, reuses the profile background as its banner.
	 */
	public static final int[] categoriesImages = {
			R.drawable.profile_background,
			R.drawable.exp_actividad,
			R.drawable.exp_concierto,
			R.drawable.exp_cultural,
			R.drawable.exp_deporte,
			R.drawable.exp_familia,
			R.drawable.exp_feria,
			R.drawable.exp_fiesta,
			R.drawable.exp_nightlife,
			R.drawable.exp_taller
	};
	
	/**
	 * Uses the same indexing as categoriesImages, but this array reference is not final.
	 */
	public static int[] iconsId = {
			R.drawable.ic_place_default,
			R.drawable.ic_cat_actividad,
			R.drawable.ic_cat_concierto,
			R.drawable.ic_cat_evento_cultural,
			R.drawable.ic_cat_deporte,
			R.drawable.ic_cat_familia,
			R.drawable.ic_cat_feria,
			R.drawable.ic_cat_fiesta,
			R.drawable.ic_cat_night,
			R.drawable.ic_cat_taller
	};
	
	/**
	 * Each entry's last argument repeats its own index, so categorias[c] describes the same
	 * category as the images at c.
	 */
	public static final SavedCategory[] categorias = {
			new SavedCategory("id", "Default", true, CAT_DEFAULT),
			new SavedCategory("6czXmcxww2", "Actividad", true, CAT_ACTIVIDAD),
			new SavedCategory("EaQGjnfqGM", "Concierto", true, CAT_CONCIERTO),
			new SavedCategory("YB3bJ2JfRP", "Cultural", true, CAT_CULTURAL),
			new SavedCategory("l9mpKoqgib", "Deporte", true, CAT_DEPORTE),
			new SavedCategory("8Njvwv0IPI", "Familiar", true, CAT_FAMILIAR),
			new SavedCategory("OEKfHTgUsQ", "Feria", true, CAT_FERIA),
			new SavedCategory("iendRgTU0l", "Fiesta", true, CAT_FIESTA),
			new SavedCategory("R0QH2GlpYE", "Nightlife", true, CAT_NIGHTLIFE),
			new SavedCategory("IptYDvlIsc", "Taller", true, CAT_TALLER)
	};
	
}
