package hpl.kivii.choosefile;

import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hpl.kivii.choosefile.view.ChooseFileActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileTest {

    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Files.createTempDirectory("storage").toFile();
        ShadowEnvironment.addExternalDir(storage.getAbsolutePath());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @Test
    public void screenInflatesItsLayoutFromTheBuiltResources() {
        ChooseFileActivity activity = Robolectric.buildActivity(ChooseFileActivity.class).setup().get();
        for (int id : new int[]{R.id.et_search, R.id.tv_info, R.id.iv_close, R.id.tv_ok, R.id.iv_sort, R.id.tv_search, R.id.tv_empty, R.id.ll_content}) {
            assertNotNull(activity.findViewById(id));
        }
        assertNotNull(activity.<RecyclerView>findViewById(R.id.rv_tabs));
        assertNotNull(activity.<ViewPager>findViewById(R.id.vp_content));
    }
}
