/*
 * Drives MainActivity under Robolectric through its menu, dictionary list, search, favourites,
 * letter index, definition dialog and back navigation, checking what the user would see. The
 * helpers share one pattern: act on a view, then pump the main looper before reading state.
 * idleUntil polls with real sleeps for work that finishes on other threads, and idleFor runs work
 * due within a span of fake time. Tests read the activity's package-visible fields pg, loading,
 * lv, et and db directly. They treat pg 1 as the menu, 2 as the list and 3 as the wait between
 * them.
 */
package piter.terme.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The exact order the list must show. Éruption sits after Diabète, so the order is not the
     * plain code-point order of the accented text, where É would sort after every unaccented
     * capital.
     */
    static final List<String> ALL = Arrays.asList("Abcès", "Acné", "Anémie", "Bronchite", "Cataracte",
            "Diabète", "Éruption", "Fièvre", "Gastrite", "Hépatite", "Migraine", "Otite", "Rougeole");

    /** Starts MainActivity from the manifest's launcher entry, as Android does. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("piter.terme.medical");
        // Fails here if the manifest's launcher entry points elsewhere, before any test step runs
        // on the wrong activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() carries the activity through create, start and resume and makes it visible, so
        // the menu layout exists on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until cond holds; AsyncTasks run on real threads with real pauses. */
    static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Up to 100 passes with 100 ms real sleeps, about ten seconds in all. The looper is idled
        // before each check, so results posted back from background threads are delivered before
        // cond is read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    static void idleFor(long millis) {
        // Runs main-looper tasks that fall due within millis of fake time, with no real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MainActivity openDictionary() throws InterruptedException {
        MainActivity a = launch();
        open(a);
        return a;
    }

    static void open(MainActivity a) throws InterruptedException {
        a.findViewById(R.id.btStart).performClick();
        // Right after the click the activity is still in the wait state, so the list is not filled
        // synchronously by the click.
        assertEquals(3, a.pg);
        idleUntil(() -> a.pg == 2);
    }

    static void type(MainActivity a, String text) throws InterruptedException {
        a.et.setText(text);
        // Waits for the activity's loading flag to clear before the adapter is read.
        idleUntil(() -> !a.loading);
    }

    static List<String> names(MainActivity a) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than child views, so it covers rows that were never laid out.
        // Every item must be a Model.
        for (int i = 0; i < a.lv.getAdapter().getCount(); i++) {
            names.add(((Model) a.lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static View row(MainActivity a, String name) {
        // Without a layout pass the ListView has no child views. populateItems creates them so
        // rows can be searched by their name text. Only created rows are searched, and an
        // AssertionError is thrown if none matches.
        shadowOf(a.lv).populateItems();
        for (int i = 0; i < a.lv.getChildCount(); i++) {
            View row = a.lv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    static CheckBox tapFavourite(MainActivity a, String name) {
        CheckBox box = row(a, name).findViewById(R.id.rm_btn);
        box.performClick();
        // Gives the looper 100 ms of fake time for work posted by the click before the box is
        // returned.
        idleFor(100);
        return box;
    }

    static List<String> letters(MainActivity a) {
        LinearLayout index = a.findViewById(R.id.side_index);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) {
            letters.add(((TextView) index.getChildAt(i)).getText().toString());
        }
        return letters;
    }

    @Test
    public void startShowsMenu() {
        MainActivity a = launch();
        // At launch the activity is on the menu, and the banner view already exists.
        assertEquals(1, a.pg);
        assertEquals("COMMENCER", ((Button) a.findViewById(R.id.btStart)).getText().toString());
        assertEquals("About", ((Button) a.findViewById(R.id.btSobre)).getText().toString());
        assertEquals("Quitter", ((Button) a.findViewById(R.id.btFechar)).getText().toString());
        assertNotNull(a.mAdView);
    }

    @Test
    public void aboutOpensDialog() {
        MainActivity a = launch();
        a.findViewById(R.id.btSobre).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith("Offline Terme Medicaux"));
        // The message is rendered from HTML, so no literal break tags remain.
        assertFalse(message.contains("<br>"));
        assertEquals("Quitter", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void quitAndBackOnMenuFinish() {
        MainActivity a = launch();
        a.findViewById(R.id.btFechar).performClick();
        assertTrue(a.isFinishing());

        // Uses a fresh activity because the first is already finishing.
        MainActivity b = launch();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void openListsEveryNameWithBannerAndIndex() throws InterruptedException {
        MainActivity a = openDictionary();
        assertEquals(ALL, names(a));
        // The banner must sit directly inside the adMob container.
        assertSame(a.findViewById(R.id.adMob), a.mAdView.getParent());
        // Only letters that start some name appear, with Éruption filed under E: 13 names give
        // these 11 letters.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "M", "O", "R"), letters(a));
    }

    @Test
    public void searchFindsByAccentFreePrefix() throws InterruptedException {
        MainActivity a = openDictionary();
        // The lowercase, unaccented prefix "erup" still matches Éruption, so matching ignores both
        // case and accents.
        type(a, "erup");
        assertEquals(Arrays.asList("Éruption"), names(a));
    }

    @Test
    public void searchRules() throws InterruptedException {
        MainActivity a = openDictionary();
        // An accented capital query matches too. Clearing the text restores the full list, and a
        // query with no match leaves it empty.
        type(a, "Érup");
        assertEquals(Arrays.asList("Éruption"), names(a));
        type(a, "");
        assertEquals(ALL, names(a));
        type(a, "xyz");
        assertEquals(0, names(a).size());
    }

    @Test
    public void tapOnRowShowsDefinition() throws InterruptedException {
        MainActivity a = openDictionary();
        row(a, "Abcès").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Abcès", shadowOf(dialog).getTitle().toString());
        // Idles so that any posted work setting the definition text runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) dialog.findViewById(R.id.html)).getText().toString();
        assertTrue(text.startsWith("Amas de pus dans une cavité"));
        // Bold markup is rendered, not shown as tags.
        assertFalse(text.contains("<b>"));
    }

    @Test
    public void checkboxMarksFavourite() throws InterruptedException {
        MainActivity a = openDictionary();
        CheckBox box = tapFavourite(a, "Acné");
        assertTrue(box.isChecked());
        assertEquals(Arrays.asList("Acné"), Arrays.asList(a.db.getFavs()));
    }

    @Test
    public void favouriteRules() throws InterruptedException {
        MainActivity a = openDictionary();
        tapFavourite(a, "Acné");
        tapFavourite(a, "Otite");
        // A second tap on Otite unchecks it and drops it from the favourites.
        assertFalse(tapFavourite(a, "Otite").isChecked());

        // A new activity reads the same database, so favourites outlive the activity that set
        // them.
        MainActivity b = openDictionary();
        assertTrue(((CheckBox) row(b, "Acné").findViewById(R.id.rm_btn)).isChecked());
        assertFalse(((CheckBox) row(b, "Otite").findViewById(R.id.rm_btn)).isChecked());
    }

    @Test
    public void favsButtonTogglesFavouritesList() throws InterruptedException {
        MainActivity a = openDictionary();
        tapFavourite(a, "Acné");
        Button favs = a.findViewById(R.id.btn);
        assertEquals("FAVs", favs.getText().toString());
        favs.performClick();
        idleFor(100);
        assertEquals(Arrays.asList("Acné"), names(a));
        // The FAVs text turns red while only favourites are listed and back to black when the full
        // list returns.
        assertEquals(Color.RED, favs.getCurrentTextColor());
        favs.performClick();
        idleFor(100);
        assertEquals(ALL, names(a));
        assertEquals(Color.BLACK, favs.getCurrentTextColor());
    }

    @Test
    public void letterJumpsToFirstName() throws InterruptedException {
        MainActivity a = openDictionary();
        LinearLayout index = a.findViewById(R.id.side_index);
        // Clicks the E entry by its position among the shown letters, not by a fixed child index.
        index.getChildAt(letters(a).indexOf("E")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // E lands on Éruption, index 6 in ALL, the first name under that letter.
        assertEquals(ALL.indexOf("Éruption"), a.lv.getSelectedItemPosition());
    }

    @Test
    public void backFromListGoesThroughInterstitialToMenu() throws InterruptedException {
        MainActivity a = openDictionary();
        // The first back press leaves the list for the wait state. A second press during the wait
        // keeps it there rather than skipping ahead.
        a.onBackPressed();
        assertEquals(3, a.pg);
        a.onBackPressed();
        assertEquals(3, a.pg);
        idleUntil(() -> a.pg == 1);
        assertNotNull(a.findViewById(R.id.btStart));
        // The first-time flag is cleared once the interstitial has been shown.
        assertFalse(a.firstTimeInterstitial);

        // A second round trip must also return to the menu after the flag is cleared.
        open(a);
        a.onBackPressed();
        idleUntil(() -> a.pg == 1);
        assertNotNull(a.findViewById(R.id.btStart));
    }

    @Test
    public void letterIndexShownOnEveryOpening() throws InterruptedException {
        MainActivity a = openDictionary();
        // Still 11 after reopening, so the index is rebuilt rather than left empty or filled
        // twice.
        assertEquals(11, letters(a).size());
        a.onBackPressed();
        idleUntil(() -> a.pg == 1);
        open(a);
        assertEquals(11, letters(a).size());
    }

    @Test
    public void urlLookup() throws InterruptedException {
        MainActivity a = openDictionary();
        // Looks up by the Url key and returns the display name first and the HTML definition
        // second. An unknown key gives null.
        String[] entry = a.db.getDoencaByUrl("eruption");
        assertEquals("Éruption", entry[0]);
        assertTrue(entry[1].startsWith("Apparition de <i>lésions</i>"));
        assertNull(a.db.getDoencaByUrl("inconnu"));
    }

    @Test
    public void ajustaBuscaMakesAccentedRowsSearchable() throws InterruptedException {
        MainActivity a = openDictionary();
        ContentValues cv = new ContentValues();
        cv.put("Name4Search", "fièvre");
        // Writes an accented search value for the fievre row, so the accent-free prefix "fiev" no
        // longer finds it.
        a.db.getWritableDatabase().update("dictionary", cv, "Url=?", new String[]{"fievre"});
        type(a, "fiev");
        assertEquals(0, names(a).size());
        // ajustaBusca rewrites the search column so that the same row is found again by an
        // accent-free prefix.
        a.db.ajustaBusca();
        type(a, "fievr");
        assertEquals(Arrays.asList("Fièvre"), names(a));
    }
}
