/*
 * Checks small parts on their own: the device detail screen's figures, the SameLAN address
 * helpers, and the fragment and list adapters. The detail test builds the activity without running
 * its lifecycle and sets memory and storage figures on the shadows. It then calls setup so the
 * screen reads those figures. The hosted test puts two BlankFragments behind both fragment
 * adapters and a MineAdapter list into a plain FragmentActivity. It idles the looper so pages and
 * rows are bound before reading tab titles, the top bar and row images.
 */
package com.bravoro.helper.tthree;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.*;
import android.util.DisplayMetrics;
import android.widget.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.*;
import androidx.viewpager2.widget.ViewPager2;
import com.bravoro.helper.tthree.activity.MobileDetailActivity;
import com.bravoro.helper.tthree.ad.AdConfig;
import com.bravoro.helper.tthree.adapter.*;
import com.bravoro.helper.tthree.base.BaseFragment;
import com.bravoro.helper.tthree.fragment.BlankFragment;
import com.bravoro.helper.tthree.util.SameLAN;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PiecesTest {

    @Test
    public void deviceInfo() {
        AdConfig.adDisable = true;
        ActivityController<MobileDetailActivity> c = Robolectric.buildActivity(MobileDetailActivity.class);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 4 GiB total with 1 GiB available shows as 3.0GB used and 1.0GB free.
        mem.totalMem = 4L << 30;
        mem.availMem = 1L << 30;
        // Set before setup, while the controller has only built the activity, so the figures are
        // in place when the screen fills its views.
        shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);
        // 2048 blocks with 512 free and 512 available. With Robolectric's 4096-byte blocks, the
        // 1536 used blocks make 6.0MB and the 512 available make 2.0MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048, 512, 512);
        MobileDetailActivity a = c.setup().get();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        String[] want = {Build.MODEL, "Android " + Build.VERSION.RELEASE, "已用：3.0GB", "可用：1.0GB",
                "已用：6.0MB", "可用：2.0MB", dm.widthPixels + "*" + dm.heightPixels, "" + dm.density};
        // Each id is paired by index with the expected text in want.
        int[] ids = {R.id.tvXinghao, R.id.tvVersion, R.id.tvNcyy, R.id.tvNcky, R.id.tvCcyy, R.id.tvCcky, R.id.tvFbl, R.id.tvMidu};
        for (int i = 0; i < ids.length; i++) assertEquals(want[i], ((TextView) a.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void sameLan() {
        SameLAN lan = SameLAN.INSTANCE;
        String m = "255.255.255.0";
        // toInt puts the first octet in the top byte.
        assertEquals(0xC0A8010A, lan.toInt("192.168.1.10"));
        // toIP reads the first octet from the lowest byte, as this constant shows.
        assertEquals("192.168.1.10", lan.toIP(0x0A01A8C0));
        assertTrue(lan.isInSameLAN("192.168.1.10", m, "192.168.1.200", m));
        assertFalse(lan.isInSameLAN("192.168.1.10", m, "192.168.2.10", m));
        // Under a /16 mask the third octet no longer matters, so hosts in different /24 ranges
        // match.
        assertTrue(lan.isInSameLAN("192.168.1.10", "255.255.0.0", "192.168.2.10", "255.255.0.0"));
        assertTrue(lan.isInSameLAN("127.0.0.1"));
    }

    @Test
    public void hostedPieces() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<BaseFragment> pages = new ArrayList<>(asList(new BlankFragment(), new BlankFragment()));
        ArrayList<String> titles = new ArrayList<>(asList("一", "二"));
        FragmentManager fm = act.getSupportFragmentManager();
        assertEquals("二", new FragmentAdapter(fm, pages, titles).getPageTitle(1));
        // Without a titles list getPageTitle returns null, and a null page list counts as zero
        // pages.
        assertNull(new FragmentAdapter(fm, pages).getPageTitle(1));
        assertEquals(0, new FragmentAdapter(fm, null).getCount());

        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(act);
        ViewPager2 pager = new ViewPager2(act);
        RecyclerView list = new RecyclerView(act);
        root.addView(tabs);
        root.addView(pager, -1, 200);
        root.addView(list, -1, 200);
        act.setContentView(root);
        // FragmentAdapter2 serves ViewPager2; setupWithViewPager labels the tabs from the titles
        // list.
        FragmentAdapter2 fa = new FragmentAdapter2(act, pages, titles);
        pager.setAdapter(fa);
        fa.setupWithViewPager(tabs, pager);
        list.setLayoutManager(new LinearLayoutManager(act));
        List<Integer> images = asList(R.mipmap.ic_file_zip, R.mipmap.ic_launcher);
        list.setAdapter(new MineAdapter(images));
        // Lets the pager attach its fragments and the list bind rows before any lookup.
        FileManagerTest.idle();

        assertEquals("二", tabs.getTabAt(1).getText());
        // BlankFragment's view carries a top bar whose title is Test.
        QMUITopBarLayout bar = pages.get(0).requireView().findViewById(R.id.topBar);
        assertEquals("Test", bar.getTitleView().getText().toString());
        for (int i = 0; i < 2; i++) {
            // Scrolls to each row first so its holder exists, then checks that its image was
            // created from the matching resource.
            list.scrollToPosition(i);
            FileManagerTest.idle();
            ImageView iv = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_item_mine);
            assertEquals((int) images.get(i), shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
    }
}
