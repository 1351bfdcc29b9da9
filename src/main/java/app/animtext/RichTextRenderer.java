/*
 * Renders styled text into Bitmaps and into single-line layouts for a scrolling text display. Each
 * public method sets the shared TextPaint's typeface and, when fitting is asked for, a text size
 * from computeTextSize that is stored in cachedTextSize, so later calls that do not force resizing
 * reuse it. splitLines cuts wrapped text into page-height chunks for countPages, drawPage and
 * renderLines. renderTranslated and the layout builders instead strip newlines, and buildLayout
 * searches for a width that keeps the text on one line. backgroundColor fills every rendered
 * bitmap, and offsetY shifts text in the paged and translated renders.
 */
package app.animtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.URLSpan;

import app.border.ContinuousScrollEffect;

import java.util.ArrayList;
import java.util.List;

public class RichTextRenderer
{
	private TextPaint paint = new TextPaint();
    /**
     * Fitted size shared by all methods. renderText, renderLines and renderTranslated recompute
     * and store it whenever lineCount > 0. countPages, drawPage and the layout builders reuse it
     * unless dynamic resizing is requested or it is still 0.
     */
    private int cachedTextSize = 0;
	
	private int backgroundColor = 0xff000000;
	
	// vertical offset in pixels added when positioning the text
	private int offsetY = 0;
	
	/**
	 * Receives each finished bitmap: renderLines calls it once per page, and renderText and
	 * renderTranslated call it once.
	 */
	public interface BitmapCallback
	{
		public void onBitmap(Bitmap bitmap);
	}

	
	// binary search for the largest text size that fits the given number of lines into the height
	private int computeTextSize(int lines, int height, Typeface font)
	{
		// The search covers sizes 0 to 2000. Each probe compares one line's ascent-to-descent
		// height with the share of height left per line after the leading between lines is
		// subtracted.
		int minSize = 0, maxSize = 2000;
		
		Paint tp = new Paint();
		if (font!=null) tp.setTypeface(font);
		
		while (minSize<=maxSize)
		{
			// Addition binds tighter than the shift, so this is the midpoint (minSize+maxSize)/2.
			int textSize = minSize+maxSize>>1;
			tp.setTextSize(textSize);
			Paint.FontMetrics fm = tp.getFontMetrics();
			double textHeight = fm.descent-fm.ascent;
			double boxHeight = (double)(height-(lines-1)*fm.leading) / lines;
			// When the midpoint fits, the next size up is tested at once. If that one overflows,
			// the midpoint is the largest fit and is returned; if it fits with room to spare, the
			// search moves upward; an exact fit ends at the return below.
			if (textHeight < boxHeight)
			{
				minSize = textSize+1;
				tp.setTextSize(minSize);
				fm = tp.getFontMetrics();
				textHeight = fm.descent-fm.ascent;
				boxHeight = (double)(height-(lines-1)*fm.leading) / lines;
				if (textHeight > boxHeight)
					return textSize;
				else if (textHeight!=boxHeight)
					continue;
			}
			else if (textHeight > boxHeight)
			{
				maxSize = textSize-1;
				continue;
			}
			return textSize;
		}
		
		// A range that empties without an earlier return yields size 1.
		return 1;
	}
	
	/**
	 * Dropping absolute size spans lets the fitted paint size govern every character, so page and
	 * line breaks follow the size computeTextSize chose.
	 */
	private CharSequence clearSizeSpans(CharSequence text)
	{
		Spannable ssb = new SpannableString(text);
		AbsoluteSizeSpan[] spans = ssb.getSpans(0, ssb.length(), AbsoluteSizeSpan.class);
		for (AbsoluteSizeSpan span : spans)
			ssb.removeSpan(span);
		return ssb;
	}

	private CharSequence clearAlignmentSpans(CharSequence text)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		AlignmentSpan[] spans = ssb.getSpans(0, ssb.length(), AlignmentSpan.class);
		for (AlignmentSpan span : spans)
			ssb.removeSpan(span);
		return ssb;
	}

	/**
	 * Deletes newlines one at a time, rescanning after each delete, so spans stay on the joined
	 * text and wrapping depends only on the layout width.
	 */
	private CharSequence removeNewlines(CharSequence text)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int i;
		while ((i = ssb.toString().indexOf("\n")) >= 0 
			&& i < ssb.length()) {
			ssb.delete(i, i + 1);
		}
		return ssb;
	}
	
	private CharSequence clearUrlSpans(CharSequence text)
	{
		Spannable ssb = new SpannableString(text);
		URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
		for (URLSpan span : spans)
			ssb.removeSpan(span);
		return ssb;
	}
	
	/**
	 * Each chunk runs from the start of line p0 to the end of line p1, no taller than height, and
	 * the next chunk starts at line p1+1.
	 */
	@SuppressWarnings("deprecation")
    private List<CharSequence> splitLines(CharSequence text, int width, int height)
	{
	    List<CharSequence> pages = new ArrayList<CharSequence>();
		int offset;
		DynamicLayout layout = new DynamicLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
		
		int p0 = 0;
		while (p0 < layout.getLineCount())
		{
			offset = layout.getLineTop(p0)+height;
			// p1 is the line at the page's bottom edge. If that is still p0, a line taller than
			// height, it is advanced so the page covers at least that line; if it sticks out past
			// the edge it is dropped again.
			int p1 = layout.getLineForVertical(offset);
			if (p1==p0) 
				p1++;
			
			int bottom = (p1>=layout.getLineCount())?layout.getLineBottom(p1-1):layout.getLineBottom(p1);
			if (bottom > offset ) 
				p1--;
			
			int start = layout.getLineStart(p0);
			int end = (p1>=layout.getLineCount())?layout.getLineEnd(p1-1):layout.getLineEnd(p1);
			
			pages.add(text.subSequence(start, end));
			
			p0 = p1 + 1;
		}
		
		return pages;
	}
	
	/**
	 * Returns the number of clipH-tall pages, or 0 for empty text or a zero-sized clip. lineCount is
	 * passed to computeTextSize as the number of lines the height must hold.
	 */
	public int countPages(CharSequence text, Typeface font, int clipW, int clipH, 
            int align, boolean scale, int lineCount, boolean dynamicResize)
	{
	    if (text==null || "".equals(text) || clipW==0 || clipH==0) return 0;
        
        if (paint==null) paint = new TextPaint();
        if (font!=null) paint.setTypeface(font);
        if (scale)
        {
            if (dynamicResize || cachedTextSize<=0) {
                cachedTextSize = computeTextSize(lineCount, clipH, font);
            }
            paint.setTextSize(cachedTextSize);
            text = clearSizeSpans(text);
        }
        
        List<CharSequence> lines = splitLines(text, clipW, clipH);
        
        return lines.size();
	}
	
	/**
	 * Draws chunk number page of splitLines, so page must lie between 0 and countPages-1 for the
	 * same arguments and cached size; otherwise lines.get throws. The canvas is scaled so the
	 * clip-sized page fills the bitmap whatever its pixel size.
	 */
	public void drawPage(int page, CharSequence text, Typeface font, int clipW, int clipH,
	                     int align, boolean scale, int lineCount, 
	                     boolean dynamicResize, Bitmap bitmap)
	{
	    if (text==null || "".contentEquals(text) || clipW==0 || clipH==0) return;
	    
	    if (paint==null) paint = new TextPaint();
	    if (font!=null) paint.setTypeface(font);
	    if (scale)
	    {
            if (dynamicResize || cachedTextSize<=0) {
                cachedTextSize = computeTextSize(lineCount, clipH, font);
            }
	        paint.setTextSize(cachedTextSize);
	        text = clearSizeSpans(text);
	    }
	    
	    List<CharSequence> lines = splitLines(text, clipW, clipH);
	    CharSequence forPage = lines.get(page);
	    // drop the trailing newline
	    if (forPage.length() > 1 && forPage.charAt(forPage.length()-1) == '\n')
			forPage = forPage.subSequence(0, forPage.length()-1);
	    
	    DynamicLayout layout = new DynamicLayout(forPage, paint, clipW, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);

	    // A page no taller than the clip is placed by align (1 centres, 2 aligns to the bottom,
	    // other values to the top) and moved down by offsetY. A taller page is moved up so its
	    // middle or bottom clipH shows, with offsetY moving it further up.
	    int pageHeight = layout.getHeight() > clipH ? layout.getHeight() : clipH;
        Canvas c = new Canvas(bitmap);
        c.scale((float)bitmap.getWidth() / clipW, (float)bitmap.getHeight() / clipH, 0, 0);
        c.drawColor(backgroundColor);
        if (pageHeight <= clipH) {
            int offset = 0;
            if (align == 1)
                offset = (pageHeight - layout.getHeight()) / 2;
            else if(align == 2 )
                offset = (pageHeight-layout.getHeight());
            c.translate(0.0f, offset + offsetY);
        } else {
            int offset = 0;;
            if (align == 1)
                offset = (pageHeight - clipH) / 2;
            else if(align == 2 )
                offset = (pageHeight - clipH);
            c.translate(0.0f, -(offset + offsetY));
        }
        
        layout.draw(c);
	}
	
	/**
	 * Draws the whole text, with trailing newlines removed, into one bitmap clipW wide. With
	 * padLines false the bitmap gets an extra clipH of background: a 300-pixel layout in a
	 * 100-pixel clip gives a 400-pixel bitmap. Returns false on empty input or when the bitmap
	 * cannot be allocated.
	 */
	public boolean renderText(CharSequence text, Typeface font, int clipW, int clipH,
							  int align, int lineCount, boolean padLines, BitmapCallback callback)
	{
		if (text==null || "".equals(text) || clipW==0 || clipH==0) return false;
		
		if (paint==null) paint = new TextPaint();
		if (font!=null) paint.setTypeface(font);
		
		while (text.length() > 0 && text.charAt(text.length() - 1) == '\n')
			text = text.subSequence(0, text.length()-1);

		int textSize = 0;
		if (lineCount > 0)
		{
		    textSize = cachedTextSize = computeTextSize(lineCount, clipH, font);
			paint.setTextSize(textSize);
			text = clearSizeSpans(text);
		}
		DynamicLayout layout = new DynamicLayout(text, paint, clipW, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		int w=clipW, h=layout.getHeight();
		if (!padLines) h+=clipH;
		
		Bitmap bitmap;
		
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		Canvas c = new Canvas(bitmap);
		
		// Alignment applies only when the text fits the clip, and the offset is measured against
		// the bitmap height h, which includes any padding.
		if (layout.getHeight()<=clipH) {
			int offset = 0;;
			if (align==1)
				offset = (h-layout.getHeight())/2;
			else if (align==2)
				offset = (h-layout.getHeight());
			c.translate(0, offset);
		}
		c.drawColor(backgroundColor);
		layout.draw(c);
		
		callback.onBitmap(bitmap);
		
		return true;
	}
	
	/**
	 * Emits one clipW by clipH bitmap per splitLines chunk, in order. A chunk taller than the clip
	 * is drawn whole, and the window is cut from it at the align offset plus offsetY. A shorter
	 * chunk is shifted on the canvas and cut from row 0. An allocation failure returns false,
	 * possibly after earlier chunks were delivered.
	 */
	public boolean renderLines(CharSequence text, Typeface font, int clipW, int clipH,
			  int align, int lineCount, BitmapCallback callback)
	{
		if (text==null || "".equals(text) || clipW==0 || clipH==0) return false;
		
		if (paint==null) paint = new TextPaint();
		if (font!=null) paint.setTypeface(font);
		
		int textSize = 0;
		if (lineCount > 0)
		{
		    textSize = cachedTextSize = computeTextSize(lineCount, clipH, font);
			paint.setTextSize(textSize);
			text = clearSizeSpans(text);
		}
		List<CharSequence> lines = splitLines(text, clipW, clipH);
		for (CharSequence line : lines)
		{
			if (line.length() > 1 && line.charAt(line.length()-1) == '\n')
				line = line.subSequence(0, line.length()-1);
			DynamicLayout layout = new DynamicLayout(line, paint, clipW, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

			int w=clipW;
			int h=Math.max(layout.getHeight(), clipH);
			
			Bitmap bitmap;
			try {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
			
			Canvas c = new Canvas(bitmap);
			c.drawColor(backgroundColor);
			
			int offset = 0;
			if (h <= clipH) {
				if (align==1)
					offset = (h-layout.getHeight())/2;
				else if (align==2)
					offset = (h-layout.getHeight());
				c.translate(0, offset + offsetY);
				offset = 0;
			} else {
				if (align==1)
					offset = (h-clipH)/2;
				else if (align==2)
					offset = (h-clipH);
				offset += offsetY;
			}
			layout.draw(c);
			
			try {
				callback.onBitmap(Bitmap.createBitmap(bitmap,0,offset,w,clipH));
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		
		return true;		
	}
	
	/**
	 * Builds one horizontal strip for side-scrolling: URL spans and newlines are removed, and
	 * buildLayout finds a one-line width. Unless resize is set, the strip gets an extra clipW of
	 * width. For TRANSLATION_RIGHT_TEXT_HEDA_TAIL, startx puts that blank space before the text.
	 */
	public boolean renderTranslated(CharSequence text, Typeface font, int clipW, int clipH,
									int align, int lineCount, boolean resize,
									ContinuousScrollEffect where,
									BitmapCallback callback)
	{
		if (text==null || "".equals(text) || clipW==0 || clipH==0) return false;
		
		if (paint==null) paint = new TextPaint();
		if (font!=null) paint.setTypeface(font);
		
		text = clearUrlSpans(text);
		int textSize = 0;
		if (lineCount > 0)
		{
		    textSize = cachedTextSize = computeTextSize(lineCount, clipH, font);
			paint.setTextSize(textSize);
			text = clearSizeSpans(text);
		}
		text = removeNewlines(text);
		
		int startx = (where == ContinuousScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL) 
						&& !resize ? clipW : 0;
		
		DynamicLayout layout = buildLayout(text, clipW, true);
		if (layout == null) return false;
		
		int w=layout.getWidth();
		if (!resize) w+=clipW;
		int h=Math.max(layout.getHeight(), clipH);
		
		Bitmap bitmap;
		
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		
		Canvas c = new Canvas(bitmap);
		c.drawColor(backgroundColor);
		
		int offset = 0;
		if (h <= clipH) {
			if (align==1)
				offset = (h-layout.getHeight())/2;
			else if (align==2)
				offset = (h-layout.getHeight());
			c.translate(0, offset + offsetY);
			offset=0;
		} else {
			if (align==1)
				offset = (h-clipH)/2;
			else if (align==2)
				offset = (h-clipH);
			offset += offsetY;
		}
		c.translate(startx, 0);
		layout.draw(c);
		// h is the larger of the layout height and clipH, so this crop runs and the delivered
		// strip is clipH tall, starting at offset.
		if(h >= clipH){
			try {
				bitmap = Bitmap.createBitmap(bitmap,0,offset,w,clipH);
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		
		callback.onBitmap(bitmap);
		
		return true;		
	}

	/**
	 * Unlike createFittedLayout, wraps the newline-free text at clipW instead of searching for a
	 * one-line width, and adds no extra line spacing.
	 */
	public DynamicLayout createLayout(CharSequence text, Typeface font, int clipW, int clipH,
            		                boolean scale, int lineCount, boolean dynamicScaling)
	{
	    if (text==null || "".equals(text) || clipW==0 || clipH==0) return null;
		
        if (paint==null) paint = new TextPaint();
        if (font!=null) paint.setTypeface(font);
        text = clearUrlSpans(text);
        if (scale)
        {
            if (dynamicScaling || cachedTextSize<=0) {
                cachedTextSize = computeTextSize(lineCount, clipH, font);
            }
            paint.setTextSize(cachedTextSize);
            text = clearSizeSpans(text);
        }
        text = removeNewlines(text);
        
        return new DynamicLayout(text, paint, clipW, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}

    public DynamicLayout createFittedLayout(CharSequence text, Typeface font, int clipW, int clipH,
                              boolean scale, int lineCount, boolean dynamicResize,
                              boolean oneLine)
    {
        if (text==null || "".equals(text) || clipW==0 || clipH==0) return null;

        if (paint==null) paint = new TextPaint();
        if (font!=null) paint.setTypeface(font);
        text = clearUrlSpans(text);
        if (scale)
        {
            if (dynamicResize || cachedTextSize<=0) {
                cachedTextSize = computeTextSize(lineCount, clipH, font);
            }
            paint.setTextSize(cachedTextSize);
            text = clearSizeSpans(text);
        }
        text = removeNewlines(text);

        return buildLayout(text, clipW, true);
    }
    
	// widens the layout until the text fits on one line; with dual, then narrows it to the tightest single-line width
	private DynamicLayout buildLayout(CharSequence inputString, int clipW, boolean dual)
	{
        // A single character is doubled and measured, then laid out at half the doubled width.
        if (dual && inputString.length() == 1 ) {
            SpannableStringBuilder builded = new SpannableStringBuilder();
            builded.append(inputString);
            builded.append(inputString);
            DynamicLayout dupLayout = buildLayout(builded, clipW, true);
            if (dupLayout == null) return null;
            return new DynamicLayout(inputString,
                    paint, dupLayout.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        }
	    DynamicLayout dl = new DynamicLayout(inputString,
	                                         paint, clipW, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	    if (dual)
	    {
	        int width = clipW;
	        // Alignment spans are removed before the width search, and the width then grows in
	        // clipW steps until the text fits on one line.
	        inputString = clearAlignmentSpans(inputString);
	        
	        while (dl.getLineCount() > 1)
	        {
	        	width += clipW;
	            dl = new DynamicLayout(inputString, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	        }
            
            width = dl.getWidth();
            // Coarse shrink: each pass tries width minus dist. A fit keeps the narrower width and
            // divides it for the next step, while a wrap raises divisor. From 400 the trials are
            // 200 (fits), 100 (wraps) and 134 (fits), continuing until divisor reaches 19 or the
            // step falls to 0 or 1.
            int dist = width / 2;
            int divisor = 2;
	        do
	        {
	            int trial = width - dist;
	            if (new DynamicLayout(inputString, paint, trial, Layout.Alignment.ALIGN_NORMAL, 1, 1, false).getLineCount() > 1)
	            {
	                divisor++;
	                dist = width / divisor;
	            }
	            else
	            {
	                dist = trial / divisor;
	                width = trial;
	            }
	        } while (divisor < 19 && dist != 0 && dist != 1);
	        
	        if (width <= 2) return null;
	        
	        // Fine pass: narrows by one pixel at a time, at most clipW times, until the text
	        // wraps. It then lays out at width+1, the last width tried before the wrap, and
	        // returns null if width reaches 0.
	        for (int q=0; q<clipW; q++) {
	            if (--width <= 0) return null;
	            dl = new DynamicLayout(inputString, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	            if (dl.getLineCount() > 1) break;
	        }
	        
	        return new DynamicLayout(inputString, paint, width+1, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	    }
	    else
	    {
	        // Without dual only the widening runs, so the resulting width is a multiple of clipW.
	        int width = clipW;
	        while (dl.getLineCount() > 1)
	        {
	        	width += clipW;
	            dl = new DynamicLayout(inputString, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
	        }
	        return dl;
	    }
	}

	public void setBackgroundColor(int val)
	{
		backgroundColor = val;
	}

	/**
	 * Used by drawPage, renderLines and renderTranslated; renderText ignores it.
	 */
	public void setOffsetY(int val){
		offsetY = val;
	}

}
