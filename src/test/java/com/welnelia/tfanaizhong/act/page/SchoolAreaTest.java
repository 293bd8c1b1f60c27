package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Ways of the school tab's pages: open a tile, read and pull a list, add a photo. */
abstract class SchoolAreaTest extends AppTest {

	/** Logs in as the teacher, clicks the school tab's tile and starts the page it opens. */
	protected <T extends Activity> T tile(int tile, Class<T> page) throws Exception {
		return open(home(TEACHER, TEACHER_PSD), tile, page);
	}

	/** The intent the activity started, checked to open the page. */
	protected static Intent next(Activity from, Class<?> page) {
		// Robolectric hands each started intent out once; a second call returns the next one, or
		// null.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The list of a pager tab of the page, once it shows that many rows. */
	protected View tab(FragmentActivity page, int tab, int rows) throws Exception {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		String tag = "android:switcher:" + R.id.pager + ":" + tab;
		waitFor(() -> {
			Fragment f = page.getSupportFragmentManager().findFragmentByTag(tag);
			// The fragment, its view and its rows can each come late, so all three are waited for.
			return f != null && f.getView() != null && rows(f.getView().findViewById(R.id.listView)) == rows;
		});
		return page.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
	}

	/** Picks a row of the list dialog (CustomListDialog) once it shows that many rows (the ListView's own count). */
	protected void pick(int i, int rows) throws Exception {
		ListView list = VacateTest.people();
		// Rows are counted by the ListView itself.
		waitFor(() -> list.getCount() == rows);
		// The row's view comes from the adapter; position and id are both i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Adds a photo as a user does: the add button, the album, a picture picked and cropped (the crop tool writes the file). */
	protected static void addPhoto(Activity page) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(page.findViewById(R.id.imageAdd_Btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.tv_photo));
		Intent album = shadowOf(page).getNextStartedActivity();
		// The album answers with a content URI, and the page goes on to ask for a crop.
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(page).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// No crop tool runs: the test writes the file at the output path the page asked for.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// Begins with the first four bytes of the PNG signature.
		Files.write(out.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(out)));
	}
}
