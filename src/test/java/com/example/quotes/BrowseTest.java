/*
 * Drives the app through Robolectric against the web API that AppTestCase starts, from signed-in
 * startup through liking, tag browsing and author browsing. Each test stores a token by signing
 * in, builds activities from the intents the app starts, runs queued DataService starts with
 * runServices and then idles the main looper in waitFor until the expected view state appears. The
 * assertions rely on the seeded data: seven authors, a tag named life with two quotes, and Oscar
 * Wilde second in the author list with one quote.
 */
package com.example.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.example.quotes.models.Author;
import com.example.quotes.models.QuoteUser;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start signed in, like the random quote, browse a tag, browse authors. */
public class BrowseTest extends AppTestCase {

    /**
     * Checks that the splash shows before any answer arrives, that the auth screen stays hidden
     * because a token is stored, and that the pager replaces the splash with three titled tabs.
     */
    @Test
    public void signedInTheSplashGivesWayToTheThreeTabs() throws Exception {
        signIn(ADA, "lovelace");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, R.id.splash_screen));
        assertFalse(shown(activity, R.id.auth_screen));
        // The services the activity queued run only here, so the assertions above see the state
        // before any answer.
        runServices();
        waitFor("the pager", () -> shown(activity, R.id.view_pager));
        assertFalse(shown(activity, R.id.splash_screen));
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Quote", pager.getAdapter().getPageTitle(0));
        assertEquals("Tags", pager.getAdapter().getPageTitle(1));
        assertEquals("Authors", pager.getAdapter().getPageTitle(2));
        assertEquals(7, activity.sendAuthors().size());
        assertEquals("en", activity.getRandomQuote().getString("lang"));
    }

    /**
     * Holds back the authors' request to show that the pager still waits for it after every other
     * answer has arrived.
     */
    @Test
    public void theTabsWaitForTheAuthorsWhenTwoRandomQuotesCameInstead() throws Exception {
        signIn(ADA, "lovelace");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The authors' request, the first, gets no answer; the random quote is asked for twice.
        Intent authors = shadowOf(app).getNextStartedService();
        // Registered before runServices so that the count includes every answer from this point
        // on.
        AtomicInteger answers = countServiceAnswers();
        runServices();
        // Three is every answer but the held-back one, so the hidden pager shows that it depends
        // on the authors in particular.
        waitFor("the other three answers", () -> answers.get() == 3);
        assertFalse(shown(activity, R.id.view_pager));
        // Starting the held intent again queues it for the next runServices call.
        app.startService(authors);
        runServices();
        waitFor("the pager", () -> shown(activity, R.id.view_pager));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * With no active network, the network image and retry text show and the pager stays hidden.
     */
    @Test
    public void withNoNetworkTheRetryTextShows() throws Exception {
        signIn(ADA, "lovelace");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no connectivity through a null active network; it is set before the
        // activity is built so the activity's first check sees it.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity, R.id.network_image));
        assertEquals(app.getString(R.string.retry), ((TextView) activity.findViewById(R.id.retry_text)).getText().toString());
        assertFalse(shown(activity, R.id.view_pager));
    }

    /**
     * The random quote's heart toggles the like: the count moves by one in the direction the
     * server reports, then returns on the second tap.
     */
    @Test
    public void theHeartLikesAndUnlikesTheRandomQuote() throws Exception {
        MainActivity activity = startSignedIn().get();
        TextView text = activity.findViewById(R.id.random_quote_text);
        TextView count = activity.findViewById(R.id.likers_count_view);
        String name = ((TextView) activity.findViewById(R.id.random_author_name)).getText().toString();
        assertFalse(text.getText().toString().isEmpty());
        assertFalse(((TextView) activity.findViewById(R.id.random_tags)).getText().toString().isEmpty());
        ImageView picture = activity.findViewById(R.id.random_author_image);
        // The picture arrives asynchronously, so the test waits for it and then for the cache file
        // named by the author's id.
        waitFor("the author's picture", () -> picture.getDrawable() != null);
        Author author = activity.sendAuthors().stream().filter(a -> a.getName().equals(name)).findFirst().get();
        waitFor("the cached picture", () -> new File(app.getCacheDir(), author.getId()).exists());

        // The count is captured before the tap so that the wait can detect a change in either
        // direction.
        int likers = Integer.parseInt(count.getText().toString());
        activity.findViewById(R.id.icon_favorite).performClick();
        waitFor("the like", () -> !count.getText().toString().equals(String.valueOf(likers)));
        // Whether the quote was liked beforehand is unknown, so the expected count comes from
        // userIsLiker after the tap: with 3 likers, liked gives 4 and unliked gives 2.
        boolean liked = activity.getRandomQuote().getBoolean("userIsLiker");
        assertEquals(text.getText().toString(), activity.getRandomQuote().getString("text"));
        assertEquals(String.valueOf(likers + (liked ? 1 : -1)), count.getText().toString());
        activity.findViewById(R.id.icon_favorite).performClick();
        // The second tap must restore the original count and flip userIsLiker back.
        waitFor("the unlike", () -> count.getText().toString().equals(String.valueOf(likers)));
        assertEquals(!liked, activity.getRandomQuote().getBoolean("userIsLiker"));
    }

    /**
     * Opens the Tags page, taps life and swipes quotes in QuotesActivity; a swiped row leaves the
     * list at once and returns when the server answers.
     */
    @Test
    public void aTagOpensItsQuotesAndASwipeLikesOne() throws Exception {
        MainActivity activity = startSignedIn().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The tag list gets its adapter only once its page has been built, so the test waits for
        // it.
        waitFor("the tags", () -> ((ListView) activity.findViewById(R.id.listview_tag)).getAdapter() != null);
        ListView tags = activity.findViewById(R.id.listview_tag);
        assertEquals(activity.sendTags().length(), tags.getAdapter().getCount());
        // Finds the position of life in the tag array; getString throws if the loop runs past the
        // end without finding it.
        int life = 0;
        while (!activity.sendTags().getString(life).equals("life")) {
            life++;
        }
        shadowOf(tags).performItemClick(life);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("life", started.getStringExtra("TAG"));

        QuotesActivity quotes = controllerOf(started, QuotesActivity.class).get();
        RecyclerView list = quotes.findViewById(R.id.recyclerView);
        waitFor("the quotes", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only after measure and layout; 480 by 800 leaves
        // room for both rows, so findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Calls the swipe callback directly instead of simulating a touch gesture.
        quotes.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // The swipe removes the row before any answer, taking the count from 2 to 1; the server's
        // liked copy brings it back to 2.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor("the liked quote", () -> list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // After the like the row shows one liker, the signed-in user.
        assertEquals("1", ((TextView) row.findViewById(R.id.likers_count_view)).getText().toString());

        // The last row, then the first: the last one's answer comes in to an empty list.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(1);
        String[] texts = {textOf(first.itemView), textOf(last.itemView)};
        quotes.simpleCallback.onSwiped(last, ItemTouchHelper.LEFT);
        // Pauses so that the last row's request is under way before the first row is swiped.
        Thread.sleep(500);
        quotes.simpleCallback.onSwiped(first, ItemTouchHelper.LEFT);
        // Both rows are gone locally, so each answer must be put back into a list that is empty or
        // short.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor("both quotes back", () -> list.getAdapter().getItemCount() == 2);
        list.layout(0, 0, 480, 800);
        // The original order must hold whichever answer arrives first.
        assertEquals(texts[0], textOf(list.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(texts[1], textOf(list.findViewHolderForAdapterPosition(1).itemView));
    }

    /**
     * Reads a row's quote text so that row order can be compared.
     */
    private static String textOf(View row) {
        return ((TextView) row.findViewById(R.id.quote)).getText().toString();
    }

    /**
     * Taps the second author, checks the profile fields AuthorActivity shows from the parceled
     * Author, then taps its only quote to like it through QuotesFragment.
     */
    @Test
    public void anAuthorOpensWithItsQuotesAndATapLikesOne() throws Exception {
        MainActivity activity = startSignedIn().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Idling lets the pager attach the newly selected page's fragment before pageOf looks for
        // its view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView authors = (ListView) pageOf(activity, AuthorsFragment.class);
        assertEquals(7, authors.getAdapter().getCount());
        shadowOf(authors).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The author arrives as a Parcelable extra, so this reads back what writeToParcel wrote.
        Author oscar = started.getParcelableExtra("author");
        assertEquals("Oscar Wilde", oscar.getName());

        AuthorActivity author = controllerOf(started, AuthorActivity.class).get();
        waitFor("the tabs", () -> shown(author, R.id.author_view_pager));
        assertEquals("Oscar Wilde", ((TextView) author.findViewById(R.id.author_name)).getText().toString());
        assertEquals("1854-10-16", ((TextView) author.findViewById(R.id.author_dob)).getText().toString());
        assertEquals("Dublin", ((TextView) author.findViewById(R.id.author_pob)).getText().toString());
        ViewPager pager = author.findViewById(R.id.author_view_pager);
        assertEquals("Quotes", pager.getAdapter().getPageTitle(1));
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) pageOf(author, QuotesFragment.class);
        assertEquals(1, list.getAdapter().getCount());
        // Kept to compare references: a different object at index 0 means swapQuotes has put the
        // server's copy in place.
        QuoteUser before = author.sendQuotes().get(0);
        shadowOf(list).performItemClick(0);
        waitFor("the liked quote", () -> author.sendQuotes().get(0) != before);
        // The _id that signIn stored must now be among the likers.
        assertTrue(author.sendQuotes().get(0).getLikers().contains(prefs.getString("_id", "")));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.likers_count_view)).getText().toString());
    }

    /**
     * Checks that a recycled author row keeps its new author's picture, that hearts differ by
     * liked state, and that a quote without tags shows empty tags text.
     */
    @Test
    public void eachRowShowsItsOwnAuthorsPictureHeartAndTags() throws Exception {
        MainActivity activity = startSignedIn().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView authors = (ListView) pageOf(activity, AuthorsFragment.class);
        // Building row 1 and finishing its tasks caches that author's picture, so binding position
        // 1 later can use the cache.
        authors.getAdapter().getView(1, null, authors);
        finishAsyncTasks();
        List<Author> list = activity.sendAuthors();
        // Deleting the first author's cache file makes row 0 download its picture again.
        new File(app.getCacheDir(), list.get(0).getId()).delete();
        View row = authors.getAdapter().getView(0, null, authors);
        // Rebinds row 0's view to position 1 while the first author's download is still pending.
        authors.getAdapter().getView(1, row, authors);
        ImageView picture = row.findViewById(R.id.author_image);
        Drawable cached = picture.getDrawable();
        finishAsyncTasks();
        // The download still completes and writes the first author's file, but the assertSame
        // shows it does not replace the picture now bound to the row.
        assertTrue(new File(app.getCacheDir(), list.get(0).getId()).exists());
        assertSame(cached, picture.getDrawable());

        // Opens AuthorActivity directly for the first author; its first two quote rows must show
        // different heart drawables.
        AuthorActivity twain = controllerOf(new Intent(app, AuthorActivity.class).putExtra("author", list.get(0)), AuthorActivity.class).get();
        waitFor("the tabs", () -> shown(twain, R.id.author_view_pager));
        ((ViewPager) twain.findViewById(R.id.author_view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView quotes = (ListView) pageOf(twain, QuotesFragment.class);
        Drawable unliked = ((ImageView) quotes.getChildAt(0).findViewById(R.id.icon_favorite)).getDrawable();
        Drawable liked = ((ImageView) quotes.getChildAt(1).findViewById(R.id.icon_favorite)).getDrawable();
        // Constant states are compared because drawables loaded from the same resource share one.
        assertNotSame(unliked.getConstantState(), liked.getConstantState());

        // For the fourth author, the third quote row's tags view must read as empty.
        AuthorActivity hugo = controllerOf(new Intent(app, AuthorActivity.class).putExtra("author", list.get(3)), AuthorActivity.class).get();
        waitFor("the tabs", () -> shown(hugo, R.id.author_view_pager));
        ((ViewPager) hugo.findViewById(R.id.author_view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) ((ListView) pageOf(hugo, QuotesFragment.class)).getChildAt(2)
                .findViewById(R.id.random_tags)).getText().toString());
    }

    /**
     * A tag with no quotes and an author with no quotes must each raise the same toast text.
     */
    @Test
    public void aTagOrAnAuthorWithNoQuotesGivesItsToast() throws Exception {
        signIn(ADA, "lovelace");
        controllerOf(new Intent(app, QuotesActivity.class).putExtra("TAG", "nothing"), QuotesActivity.class);
        waitFor("the toast", () -> "No quotes found with the specified Tag".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast record so that the second wait cannot pass on the first toast.
        ShadowToast.reset();
        // The seventh author in the list is used as the author with no quotes.
        Author austen = startSignedIn().get().sendAuthors().get(6);
        controllerOf(new Intent(app, AuthorActivity.class).putExtra("author", austen), AuthorActivity.class);
        waitFor("the toast", () -> "No quotes found with the specified Tag".equals(ShadowToast.getTextOfLatestToast()));
    }
}
