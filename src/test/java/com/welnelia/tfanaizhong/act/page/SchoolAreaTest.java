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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnelia.tfanaizhong.AppTest;
import com.welnelia.tfanaizhong.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Ways of the school tab's pages: open a tile, read and pull a list, add a photo. */
abstract class SchoolAreaTest extends AppTest {

	/** Logs in as the teacher, clicks the school tab's tile and starts the page it opens. */
	protected <T extends Activity> T tile(int tile, Class<T> page) throws Exception {
		HomePage home = home(TEACHER, TEACHER_PSD);
		waitFor(() -> home.findViewById(tile) != null);
		click(home.findViewById(tile));
		return start(page, next(home, page));
	}

	/** The intent the activity started, checked to open the page. */
	protected static Intent next(Activity from, Class<?> page) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The right button of the page's navigation bar. */
	protected static View rightNav(Activity page) {
		return ((ViewGroup) page.findViewById(R.id.navBarView)).getChildAt(1);
	}

	/** The list of a pager tab of the page, once it shows that many rows. */
	protected View tab(FragmentActivity page, int tab, int rows) throws Exception {
		String tag = "android:switcher:" + R.id.pager + ":" + tab;
		waitFor(() -> {
			Fragment f = page.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null && count(f.getView().findViewById(R.id.listView)) == rows;
		});
		return page.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
	}

	/** Picks a row of the list dialog (CustomListDialog) once it shows that many rows (the ListView's own count). */
	protected void pick(int i, int rows) throws Exception {
		ListView found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.consult_listView) != null) found = (ListView) d.findViewById(R.id.consult_listView);
		ListView list = found;
		waitFor(() -> list.getCount() == rows);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	protected static int count(View list) {
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	protected static View row(View list, int i) {
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		return rows.getAdapter().getView(i + rows.getHeaderViewsCount(), null, rows);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static void clickRow(View list, int i) {
		ListView rows = ((PullToRefreshListView) list).getRefreshableView();
		rows.performItemClick(row(list, i), i + rows.getHeaderViewsCount(), i);
	}

	/** The pull listener the page registered on its list. */
	@SuppressWarnings("unchecked")
	protected static PullToRefreshBase.OnRefreshListener2<ListView> pull(View list) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
	}

	/** Adds a photo as a user does: the add button, the album, a picture picked and cropped (the crop tool writes the file). */
	protected static void addPhoto(Activity page) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(page.findViewById(R.id.imageAdd_Btn));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.tv_photo));
		Intent album = shadowOf(page).getNextStartedActivity();
		shadowOf(page).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(page).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		Files.write(out.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", Uri.fromFile(out)));
	}
}
