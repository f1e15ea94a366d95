/*
 * Maps enum ordinals to dense case numbers for switches over Paint.Align and PenType. Each array
 * is indexed by a constant's ordinal and holds its 1-based case number, with 0 for constants that
 * have no case.
 */
package com.calroren.superpainter;

import android.graphics.Paint;

// Ordinal lookup tables for switches over Paint.Align and PenType.
public abstract class PenAlignSwitchMap
{
    /**
     * Sized from Paint.Align.values(); LEFT, CENTER and RIGHT have ordinals 0, 1 and 2, so the
     * filled table reads [1, 2, 3].
     */
    public static final int[] $SwitchMap$android$graphics$Paint$Align = new int[Paint.Align.values().length];
    public static final int[] $SwitchMap$com$calroren$superpainter$PenType;

    static
    {
        // Each store sits in its own try, so a NoSuchFieldError from a missing enum constant only
        // leaves that slot at 0 and the remaining stores still run.
        try
        {
            $SwitchMap$android$graphics$Paint$Align[Paint.Align.LEFT.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$android$graphics$Paint$Align[Paint.Align.CENTER.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$android$graphics$Paint$Align[Paint.Align.RIGHT.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // PenType slots are set by literal ordinal: index 0 holds 1, 5 holds 2, 1 holds 3, 4 holds
        // 4, and 8 through 11 hold 5 through 8; every other ordinal stays 0.
        $SwitchMap$com$calroren$superpainter$PenType = new int[PenType.values().length];
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[0] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[5] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[1] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[4] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[8] = 5;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[9] = 6;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[10] = 7;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$calroren$superpainter$PenType[11] = 8;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
