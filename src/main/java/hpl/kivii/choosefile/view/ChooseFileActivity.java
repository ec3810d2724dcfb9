/*
 * Lets the user pick files from storage, shown as one tab page per file type, and returns the
 * picked FileBean list to the caller. onCreate reads JSON options from the intent and builds the
 * views. It then either loads at once or asks for storage access first: granting leads to
 * loadData, and denying finishes the screen. A single FileLoader delivers the tab lists, extra
 * pages or an error. All FileListFragments share the activity's selection list, while beforeCheck
 * and onCheckedChange enforce the pick limit and update the count label.
 */
package hpl.kivii.choosefile.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;

import hpl.kivii.choosefile.ChooseFileModule;
import hpl.kivii.choosefile.R;
import hpl.kivii.choosefile.bean.ExtraOptions;
import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.bean.ScanDir;
import hpl.kivii.choosefile.bean.TabFileList;
import hpl.kivii.choosefile.listener.OnCheckChangeListener;
import hpl.kivii.choosefile.listener.OnLoadMoreListener;
import hpl.kivii.choosefile.service.FileScannerService;
import hpl.kivii.choosefile.util.FileLoader;
import hpl.kivii.choosefile.util.KeyBoardUtils;
import hpl.kivii.choosefile.util.L;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 选择文件的界面
 */

public class ChooseFileActivity extends BaseActivity implements OnCheckChangeListener, OnLoadMoreListener {

    /**
     * Used for both the permission dialog and the all-files settings screen; both outcomes come
     * back through onPermsGranted and onPermsDenied.
     */
    private static final int EXTERNAL_REQUEST = 0x0D;
    private List<String> mTabs;
    /**
     * Kept index-aligned with mTabs: entry i is the page for tab title i, and both are rebuilt
     * together in resultData.
     */
    private List<FileListFragment> mFragments;
    private TabAdapter mTabAdapter;
    private FragmentStatePagerAdapter mPagerAdapter;
    private ViewPager mVpContent;
    /**
     * Passed to every FileListFragment, so checks from any tab gather in this one list; it is also
     * the list returned on OK.
     */
    private ArrayList<FileBean> mCheckList;
    private EditText mEtSearch;
    private TextView mTvInfo;
    private ProgressDialog progressDialog;
    private SortPopupWindow mSortPopupWindow;
    /**
     * Stays null when parsing the "options" extra fails, in which case beforeCheck applies no pick
     * limit.
     */
    private ExtraOptions mOptions;
    /**
     * Created lazily on the first load and reused for sorting, searching and paging; released in
     * onDestroy.
     */
    private FileLoader fileLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取出传来的参数
        initOptions();
        if (Build.VERSION.SDK_INT >= 23) {
            //设置状态栏颜色
            getWindow().setStatusBarColor(Color.WHITE);
            //全局状态栏字体为黑色进行内容展示
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //状态栏背景白色,状态栏跟随整体背景色
            getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        }
        setContentView(R.layout.activity_choose_file);
        initView();
        initEvent();
        //判断读写SD卡权限是否已经授权 ，未授权则申请授权
        if (lacksStoragePermissions()) {
            //需要你提供权限使用授权提示
            String msg = getString(R.string.cf87_permissions_msg1);
            if (Build.VERSION.SDK_INT >= 30) {
                //针对Android 11（API 30） 及以上，提供文案提示
                msg = getString(R.string.cf87_permissions_msg2);
            }
            // The negative button ends the screen through onPermsDenied, and the positive button
            // starts the system request for EXTERNAL_REQUEST.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.cf87_prompt))
                    .setMessage(msg)
                    .setNegativeButton(getString(R.string.cf87_unauthorized), (dialog, which) -> onPermsDenied(EXTERNAL_REQUEST))
                    .setPositiveButton(getString(R.string.cf87_authorize_now), (dialog, which) -> requestStoragePermission(EXTERNAL_REQUEST))
                    .show();
        } else loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the popup, lists and loader so nothing keeps working or holding references
        // after the screen is gone.
        if (mSortPopupWindow != null) {
            mSortPopupWindow.dismiss();
            mSortPopupWindow = null;
        }
        if (mFragments != null) {
            mFragments.clear();
            mFragments = null;
        }
        if (mCheckList != null) {
            mCheckList.clear();
            mCheckList = null;
        }
        if (mTabs != null) {
            mTabs.clear();
            mTabs = null;
        }
        if (fileLoader != null) {
            fileLoader.onDestroy();
            fileLoader = null;
        }
    }

    @Override
    protected void onPermsGranted(int requestCode) {
        loadData();
    }

    @Override
    protected void onPermsDenied(int requestCode) {
        // Without storage access there is nothing to list, so the screen closes without setting a
        // result.
        finish();
    }

    /**
     * 初始化可选参数
     */
    private void initOptions() {
        String op = getIntent().getStringExtra("options");
        L.i(op);
        try {
            // Any parse error is caught below and leaves mOptions null.
            mOptions = JSON.parseObject(op, ExtraOptions.class);
            if (mOptions != null) {
                String[] extension = mOptions.getExtension();
                ScanDir[] paths = mOptions.getPaths();
                // Drops empty entries and duplicates from the extension filter, so {"pdf", "",
                // "pdf"} becomes {"pdf"}; if nothing is left, the filter becomes null.
                if (extension != null && extension.length > 0) {
                    Set<String> set = new HashSet<>();
                    for (String s : extension) {
                        if (!TextUtils.isEmpty(s)) set.add(s);
                    }
                    if (set.isEmpty()) mOptions.setExtension(null);
                    else {
                        String[] newArr = new String[set.size()];
                        mOptions.setExtension(set.toArray(newArr));
                    }
                }
                // A single entry with an empty path and deep scanning set discards the whole paths
                // list.
                if (paths != null && paths.length > 0) {
                    for (ScanDir scanDir : paths) {
                        if (TextUtils.isEmpty(scanDir.getPath()) && scanDir.isDeep()) {
                            mOptions.setPaths(null);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        L.i(mOptions);
        // Runs before setContentView in onCreate, so the layout and strings load in the chosen
        // language.
        setLanguage(mOptions != null ? mOptions.getLan() : null);
    }

    private void setLanguage(String lan) {
        // Only "zh_CN" or "en", in any case, change the locale; anything else, including null,
        // keeps the system language.
        if (!"zh_CN".equalsIgnoreCase(lan) && !"en".equalsIgnoreCase(lan))
            return;
        Locale myLocale = new Locale(lan);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void initView() {
        mEtSearch = findViewById(R.id.et_search);
        mTvInfo = findViewById(R.id.tv_info);
        RecyclerView rvTabs = findViewById(R.id.rv_tabs);
        mVpContent = findViewById(R.id.vp_content);
        mCheckList = new ArrayList<>();
        mFragments = new ArrayList<>();
        mTabs = new ArrayList<>();
        // Keeps up to four pages on each side of the current one alive while swiping.
        mVpContent.setOffscreenPageLimit(4);
        mVpContent.setAdapter(mPagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager drop and re-create every page on
                // notifyDataSetChanged. This is needed because resultData fills mFragments with
                // new instances.
                return POSITION_NONE;
            }
        });
        // Tapping a tab scrolls the pager, and the page listener in initEvent moves the tab
        // highlight, keeping both in step.
        mTabAdapter = new TabAdapter(this, mTabs, position -> mVpContent.setCurrentItem(position, true));
        rvTabs.setLayoutManager(new LinearLayoutManager(ChooseFileActivity.this, RecyclerView.HORIZONTAL, false));
        rvTabs.setAdapter(mTabAdapter);
    }

    private void initEvent() {
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            // When files are selected, the close button first clears the shared list and every
            // fragment's checks; only a press with nothing selected leaves the screen.
            if (mFragments != null && mCheckList != null && !mCheckList.isEmpty()) {
                //清空选择
                mCheckList.clear();
                for (FileListFragment f : mFragments) f.clearCheck();
                mTvInfo.setText("");
            } else {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(v -> onClickOk());
        findViewById(R.id.iv_sort).setOnClickListener(v -> {
            if (mSortPopupWindow == null) {
                // The popup calls loadAllFileData with the chosen sort type; it is kept so
                // onLoadMore can read the current type later.
                mSortPopupWindow = new SortPopupWindow(this, this::loadAllFileData);
            }
            mSortPopupWindow.show(v);
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> toSearch());
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the keyboard's search action or an Enter key event; event can be
            // null, hence the check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                toSearch();
                return true;
            }
            return false;
        });
        mVpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mTabAdapter != null) {
                    mTabAdapter.setCurrent(position);
                }
            }
        });
    }

    /**
     * Resets the selection and count label, then reloads; loadAllFileData reads the search text
     * from mEtSearch.
     */
    private void toSearch() {
        KeyBoardUtils.closeKeyboard(mEtSearch);
        mCheckList.clear();
        mTvInfo.setText("");
        loadData();
    }

    private void loadData() {
        // Created once and reused; made non-cancelable so the list cannot be used until resultData
        // dismisses it or resultError finishes the screen.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.newInstance("");
        }
        progressDialog.show(getSupportFragmentManager());
        progressDialog.setCancelable(false);

        // Both the first load and every search start with the time-descending sort.
        loadAllFileData(TabFileList.SORT_TIME_DESC);
        //启动文件扫描服务
        startService(new Intent(this, FileScannerService.class));
    }

    /**
     * 解析数据
     *
     * @param data 全量分类表
     */
    private void resultData(List<TabFileList> data) {
        progressDialog.dismiss();
        // An empty result only swaps in the empty view and returns, leaving the previous tabs,
        // fragments and selection as they were.
        if (data.isEmpty()) {
            findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_content).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_empty).setVisibility(View.GONE);
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        }
        if (data.isEmpty()) return;
        // The three lists are rebuilt before the notify calls, so the adapters read the new sizes.
        // Each TabFileList yields one page and one title at the same index.
        mCheckList.clear();
        mFragments.clear();
        mTabs.clear();
        for (TabFileList d : data) {
            // Each new fragment is handed the activity's selection list together with its file
            // type.
            FileListFragment fragment = FileListFragment.newInstance(d.getFileType().type, mCheckList);
            fragment.setData(d.getFileBeans());
            mFragments.add(fragment);
            mTabs.add(getString(d.getFileType().name));
        }
        mPagerAdapter.notifyDataSetChanged();
        mTabAdapter.notifyDataSetChanged();
    }

    /**
     * 点击确定
     */
    private void onClickOk() {
        if (mCheckList != null) {
            Intent intent = new Intent();
            // The picked files go back under the "respond" key, with ChooseFileModule.REQUEST_CODE
            // as the result code.
            intent.putParcelableArrayListExtra("respond", mCheckList);
            setResult(ChooseFileModule.REQUEST_CODE, intent);
        }
        finish();
    }

    /**
     * 加载出错
     *
     * @param error 异常
     */
    private void resultError(Throwable error) {
        // Builds the exception text plus one line per stack frame for the log and the "e" extra;
        // "errMsg" carries only getMessage, which may be null.
        StringBuilder err = new StringBuilder();
        err.append(error.toString());
        StackTraceElement[] arr = error.getStackTrace();
        for (StackTraceElement stackTraceElement : arr) {
            err.append(System.lineSeparator()).append(stackTraceElement.toString());
        }
        L.e(err);

        Intent intent = new Intent();
        intent.putExtra("errMsg", error.getMessage());
        intent.putExtra("e", err.toString());
        setResult(ChooseFileModule.REQUEST_CODE, intent);
        finish();
    }


    @Override
    public boolean beforeCheck(FileBean fileBean, int position) {
        if (mOptions != null && mCheckList != null) {
            int count = mOptions.getCount();
            // With a limit above 1, once the list holds count items any file not already in it is
            // refused with a toast. An already-checked file still passes, so it can be unchecked.
            // For example, with count 3 and three picked, a fourth file is blocked. A count of 0
            // or below sets no limit.
            if (count > 1 && count <= mCheckList.size() && !mCheckList.contains(fileBean)) {
                toast(String.format(Locale.getDefault(), getString(R.string.cf87_select_items_hint), count));
                return false;
            }
            // With a limit of 1, tapping the file already picked is refused, so it stays selected.
            // Tapping another file clears the checks in every fragment first, so the new file
            // replaces the old.
            if (count == 1 && mCheckList.size() == 1) {
                if (fileBean.equals(mCheckList.get(0))) {
                    return false;
                }
                //清空选择
                for (FileListFragment f : mFragments) f.clearCheck();
            }
        }
        return true;
    }

    @Override
    public void onCheckedChange() {
        // Called after each check change; shows the number picked, or nothing when the list is
        // empty.
        if (mCheckList.isEmpty()) {
            mTvInfo.setText("");
        } else {
            mTvInfo.setText(String.format(Locale.getDefault(), getString(R.string.cf87_selected_items_hint), mCheckList.size()));
        }
    }

    private void loadAllFileData(int sortType) {
        if (fileLoader == null) {
            // The callbacks route results: onPost rebuilds all tabs, onLoadMore hands a page only
            // to the first fragment whose file type matches, and onError ends the screen with the
            // error.
            fileLoader = new FileLoader(getApplicationContext(), mOptions, new FileLoader.OnFileLoadComplete() {
                @Override
                public void onPost(ArrayList<TabFileList> fileData) {
                    resultData(fileData);
                }

                @Override
                public void onLoadMore(int type, ArrayList<FileBean> fileData) {
                    for (FileListFragment fragment : mFragments) {
                        if (fragment.getFileType() == type) {
                            fragment.loadMoreResult(fileData);
                            break;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    resultError(e);
                }
            });
        }
        // Every load passes the current search box text along with the sort type.
        fileLoader.loadFiles(sortType, mEtSearch.getText().toString());
    }

    @Override
    public void onLoadMore(int type, int page) {
        if (fileLoader != null) {
            // Paging uses the popup's current sort, or time descending if the popup was never
            // opened.
            int sortType = mSortPopupWindow == null ? TabFileList.SORT_TIME_DESC : mSortPopupWindow.getType();
            fileLoader.loadMore(type, sortType, mEtSearch.getText().toString(), page);
        }
    }
}
