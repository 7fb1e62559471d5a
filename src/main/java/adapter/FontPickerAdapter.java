/*
 * Supplies a list widget with font preview rows, choosing which fonts to show from a fixed catalog
 * based on the locale returned by FontItem.detectDefaultLocale. The constructor does all the
 * filtering once. Entries tagged with that locale come first. For any non-English locale, English
 * entries follow for families that have no entry in the current locale. After construction the
 * visible list is not modified, and getCount, getItem and getView read it by position, while the
 * selected font is held separately and compared by equality when rows are bound and when
 * indexOfSelected searches for it.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import kotlin.collections.CollectionsKt;

import app.effect.FontItem;

import kotlin.jvm.internal.Intrinsics;

import textsticker.FontPreviewView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.anko.AnkoLogger;

/**
 * Implements AnkoLogger only to supply a logger tag; nothing in this class issues log calls
 * itself.
 */
public final class FontPickerAdapter extends BaseAdapter implements AnkoLogger {
    private final Context context;
    /**
     * Fixed catalog of every offered font, where each entry pairs a family string (an asset path
     * under fonts/ or a system family such as sans-serif) with the locale it is listed for. The
     * same family can appear several times under different locales, and the order here sets
     * display order within each group. new Locale("RU") is normalized by Locale to a lowercase
     * language, so it equals a locale built from "ru".
     */
    private final List allFonts = CollectionsKt.listOf(
            new FontItem("fonts/Anton.ttf", Locale.ENGLISH, true),
            new FontItem("fonts/Coda-Heavy.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("sans-serif", Locale.ENGLISH, false, 4, null),
            new FontItem("sans-serif", new Locale("RU"), false, 4, null),
            new FontItem("sans-serif-black", Locale.ENGLISH, false, 4, null),
            new FontItem("sans-serif-black", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Arkhip_font.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Arkhip_font.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Blackout Sunrise.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Blackout Two AM.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Blogger Sans-Bold.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Blogger Sans-Bold.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Blogger Sans.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Blogger Sans.ttf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/BukhariScript-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/BukhariScript-Regular.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Cheque-Black.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Cheque-Black.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Cheque-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Cheque-Regular.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Comfortaa-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Fascinate-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/freshmarker.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Glober Thin Free.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/GOGOIA-Deco.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/GOGOIA-Deco.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/GOGOIA-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/GOGOIA-Regular.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/HennyPenny-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Higher.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/High Tide Bold.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Intro Cond Black Free.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Intro Cond Light Free.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/IntroHeadR-Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/IntroHeadR-Base.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/IntroRustG-Base2Line.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/IntroRustG-Base2Line.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/IntroScriptR-H2Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/IntroScriptR-H2Base.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/KOMTITA_.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/KOMTITBR.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/KOMTITE_.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Langdon.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Lovelo Black.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Lovelo Line Bold.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Luna.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Monofett.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Myra 4F Caps Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/MysteryQuest-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/NexaScript-Free.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Nickainley-Normal.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/OstrichSans-Heavy.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Pacifico.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Panton-BlackCaps.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Panton-LightCaps.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Parisish.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Perfograma.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/PH-100CondCaps.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/PH-100CondCaps.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/PH-400RegularCaps.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/PH-400RegularCaps.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/PH-600RegularCaps.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/PH-600RegularCaps.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/Phenomena-ExtraBold.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Phenomena-ExtraLight.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/PoetsenOne-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Quirky Nots.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Rafale BG.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Sensei-Medium.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Solena-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Summer Font Light.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Sunday-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Track.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/VT323-Regular.ttf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/Yarin-Regular.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingRustD2Demo-Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingRustD2Demo-Base.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/ZingRustDemo-Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingRustDemo-Base.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/ZingRustDemo-Sh1.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingRustDemo-Sh1.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/ZingRustLH1Demo-Fill.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingRustLH1Demo-Fill.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/ZingSansRustLDemo-Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingSansRustLDemo-Base.otf", new Locale("RU"), false, 4, null),
            new FontItem("fonts/ZingScriptRustSBDemo-Base.otf", Locale.ENGLISH, false, 4, null),
            new FontItem("fonts/ZingScriptRustSBDemo-Base.otf", new Locale("RU"), false, 4, null),

            new FontItem("sans-serif", Locale.KOREAN, false, 4, null),
            new FontItem("sans-serif-black", Locale.KOREAN, false, 4, null),
            new FontItem("fonts/NanumGothic.otf", Locale.KOREAN, false, 4, null),
            new FontItem("fonts/NanumMyeongjo.otf", Locale.KOREAN, false, 4, null),
            new FontItem("fonts/NanumPen.otf", Locale.KOREAN, false, 4, null),
            new FontItem("fonts/BMJUA.otf", Locale.KOREAN, false, 4, null),
            new FontItem("fonts/Yanolja_Bold.otf", Locale.KOREAN, false, 4, null),

            new FontItem("sans-serif", Locale.JAPANESE, false, 4, null),
            new FontItem("sans-serif-black", Locale.JAPANESE, false, 4, null),
            new FontItem("fonts/POP.otf", Locale.JAPANESE, false, 4, null),
            new FontItem("fonts/JKG-M_3.ttf", Locale.JAPANESE, false, 4, null),

            new FontItem("sans-serif", Locale.CHINESE, false, 4, null),
            new FontItem("sans-serif-black", Locale.CHINESE, false, 4, null)
    );

    /**
     * Fonts actually shown, in display order; filled only by the constructor, so positions used by
     * getItem, getItemId and getView stay valid for the adapter's lifetime.
     */
    private final ArrayList visibleFonts = new ArrayList();
    /**
     * Currently chosen font, or null until setSelected is called; it need not be one of
     * visibleFonts.
     */
    private FontItem selectedFont;

    /**
     * Only records the choice; rows already on screen keep their old highlight until getView binds
     * them again.
     */
    public final void setSelected(FontItem fontItem) {
        selectedFont = fontItem;
    }

    /**
     * Linear search of visibleFonts for the first element equal to the selection. Example: with
     * visible fonts A, B, C and B selected, the loop returns 1.
     */
    public final int indexOfSelected() {
        int i = 0;
        for (Object next : visibleFonts) {
            if (Intrinsics.areEqual((FontItem) next, selectedFont)) {
                return i;
            }
            i++;
        }
        // Reached when nothing is selected or the selected font was filtered out for this locale,
        // so callers must handle -1 before using it as a position.
        return -1;
    }

    public FontPickerAdapter(Context context) {
        super();
        this.context = context;
        // Every later filter compares against this single locale, so the whole visible list
        // depends on what detectDefaultLocale returns at construction time.
        Locale locale = FontItem.detectDefaultLocale();
        Collection localeFonts = new ArrayList();
        for (Object next : allFonts) {
            // Exact Locale equality: if the detected locale carries a country or variant, it
            // matches none of the catalog's language-only locales and this pass adds nothing.
            if (Intrinsics.areEqual(((FontItem) next).getLocale(), locale)) {
                localeFonts.add(next);
            }
        }
        // Locale-specific fonts go in first, so they take the top positions of the list.
        visibleFonts.addAll(localeFonts);
        // For other locales, add English fonts whose family has no variant for the current locale
        if (!Intrinsics.areEqual(locale, Locale.ENGLISH)) {
            // Fallbacks are collected separately and appended only after the scan, so the inner
            // family check sees only locale-specific fonts, never fallbacks found earlier in the
            // same loop.
            Collection englishFallbacks = new ArrayList();
            Iterator it = allFonts.iterator();
            while (it.hasNext()) {
                Object candidate = it.next();
                FontItem fontItem = (FontItem) candidate;
                // Looks through the current visible list for any font with the candidate's family;
                // obj ends as that match, or null when the iterator runs out.
                Iterator visibleIterator = visibleFonts.iterator();
                Object obj;
                while (true) {
                    if (!visibleIterator.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = visibleIterator.next();
                    if (Intrinsics.areEqual(((FontItem) obj).getFamily(), fontItem.getFamily())) {
                        break;
                    }
                }
                // Example for a RU locale: sans-serif already has a RU entry, so its English entry
                // is skipped. fonts/Anton.ttf has only an English entry, so it is taken as a
                // fallback.
                boolean familyMissing = obj == null;
                // The English check keeps Korean, Japanese and Chinese entries out of the
                // fallbacks even when their family is missing from the current locale.
                if (familyMissing && Intrinsics.areEqual(fontItem.getLocale(), Locale.ENGLISH)) {
                    englishFallbacks.add(candidate);
                }
            }
            // When the locale matches no catalog entry at all, the first pass is empty and this
            // appends every English font in catalog order. For Korean, the shared sans-serif
            // families are excluded because Korean entries for them already exist.
            visibleFonts.addAll(englishFallbacks);
        }
    }

    @Override
    public int getCount() {
        return visibleFonts.size();
    }

    @Override
    public FontItem getItem(int i) {
        // The position must lie from 0 to getCount() - 1; ArrayList.get throws
        // IndexOutOfBoundsException otherwise.
        return (FontItem) visibleFonts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which stays consistent because visibleFonts is not
        // modified after construction.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        FontPreviewView fontPreviewView;
        // A recycled row is reused rather than building a new preview. The cast requires every
        // recycled view passed back to be a FontPreviewView, which holds as long as this adapter
        // is the only source of rows.
        if (view == null) {
            fontPreviewView = new FontPreviewView(context);
        } else {
            fontPreviewView = (FontPreviewView) view;
        }
        FontItem fontItem = getItem(i);
        // The second argument is true only for the row whose font equals selectedFont. The flag is
        // recomputed on every bind, so a recycled view that last showed the selected font loses
        // its highlight when rebound to another font.
        fontPreviewView.setFont(fontItem, Intrinsics.areEqual(fontItem, selectedFont));
        return fontPreviewView;
    }

    @Override
    public String getLoggerTag() {
        // Delegates to AnkoLogger's default tag implementation instead of defining a custom tag.
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }
}
