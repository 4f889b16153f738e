/*
 * Base type for the icons: it holds static drawing settings that every subclass shares and a
 * static array with one instance of each icon. Subclasses implement draw to render into a w by h
 * area offset by li and ti. drawStroke does nothing here, so an icon that does not override it
 * draws nothing when only an outline is asked for. Because the settings are static, changing one
 * affects every icon drawn afterwards until it is changed back.
 */
package app.icons;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import app.icon.*;

public abstract class Icon {

	/**
	 * Null means no filter; BlobIcon and WaveIcon read it in setupPaints and apply it to both
	 * paints after each reset.
	 */
	public static ColorFilter colorFilter;
	// When set, icons draw only their outline in strokeColor and strokeWidth.
	public static boolean outlineMode = false;
	/**
	 * BirdIcon's draw applies these in outline mode; since paths are scaled, not the canvas, the
	 * width is in pixels.
	 */
	public static int strokeColor = Color.WHITE;
	public static float strokeWidth = 9f;

	/**
	 * Each instance creates its own CLEAR transfer mode, which erases destination pixels wherever
	 * a paint using it draws.
	 */
	public Xfermode xfermode;

	public Icon() {
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	}

	/**
	 * w and h give the target area, li and ti the left and top offset added to the centring
	 * translation.
	 */
	public abstract void draw(Canvas c, float w, float h, float li, float ti, boolean rtl);

	public void drawStroke(Canvas c, float w, float h, float li, float ti, boolean rtl) {

	}

	/**
	 * Built once when Icon is initialised; entries are single shared instances, so an icon's
	 * position here is fixed and reordering changes which icon sits at each index.
	 */
	public static Icon[] icons = {
	new PinIcon(),
	new VectorIcon2(),
	new VectorIcon3(),
	new VectorIcon4(),
	new VectorIcon5(),
	new BirdIcon(),
	new VectorIcon7(),
	new IconRectangle(),
	new VectorIcon9(),
	new VectorIcon10(),
	new VectorIcon11(),
	new VectorIcon12(),
	new VectorIcon13(),
	new LinkIcon(),
	new VectorIcon15(),
	new ScalableBadgeIcon(),
	
	new FrameIcon(),
	new VectorIcon18(),
	new VectorIcon19(),
	new VectorIcon20(),
	new VectorIcon21(),
	new VectorIcon22(),
	new VectorIcon23(),
	new VectorIcon24(),
	new ScalableOutlineIcon(),
	new VectorIconTwo(),
	new MapPinIcon(),
	new VectorIcon28(),

	new VectorIcon29(),
	new VectorIcon30(),
	new VectorIcon31(),
	new VectorIcon32(),
	new IconPieSlice(),
	new VectorIconOne(),
	new VectorIcon35(),
	new VectorIcon36(),
	new VectorIcon37(),
	new VectorIcon38(),
	new VectorIcon39(),


	new VectorIcon40(),
	new VectorIcon41(),
	new VectorIcon42(),
	new VectorIcon43(),

	new VectorIcon44(),
	new LogoIconDrawable(),



	new VectorIcon46(),
	new VectorIcon47(),
	new VectorIcon48(),
	new VectorIcon49(),
	new VectorIcon50(),
	new VectorIcon51(),
	new VectorIcon52(),
	new VectorIcon53(),
	new VectorIcon54(),
	new VectorIcon55(),
	new VectorIcon56(),
	new VectorIcon57(),
	new VectorIcon58(),
	new VectorIcon59(),
	new VectorIcon60(),
	new VectorIcon61(),
	new VectorIcon62(),
	new VectorIcon63(),
	new VectorIcon64(),
	new VectorIcon65(),
	new VectorIcon66(),
	new VectorIcon67(),
	new VectorIcon68(),
	new VectorIcon69(),
	new VectorIcon70(),
	new VectorIcon71(),
	new VectorIcon72(),
	new IconFlag(),
	new LeafIcon(),

	new VectorIcon75(),
	new VectorIcon76(),
	new VectorIcon77(),
	new VectorIcon78(),
	new VectorIcon79(),
	new VectorIcon80(),
	new VectorIcon81(),
	new DropIcon(),
	new VectorIcon83(),
	new VectorIcon84(),

	new VectorIcon85(),
	new VectorIcon86(),
	new CrescentIcon(),
	new VectorIcon88(),
	new VectorIcon89(),
	new VectorIcon90(),
	new VectorIcon91(),
	new VectorIcon92(),
	new ShieldIcon(),
	new VectorIcon94(),
	new VectorIcon95(),
	new VectorIcon96(),
	new VectorIcon97(),
	new IconWave(),

	new VectorIcon99(),
	new VectorIcon100(),
	new VectorIcon101(),
	new VectorIcon102(),
	new VectorIcon103(),
	new BlobIcon(),
	new VectorIcon105(),
	new VectorIcon106(),
	new WaveIcon(),
	new WaveIcon2()
	};
}
