/*
 * Keeps per-day browsing history in LitePal tables and prepares the bundled SQLite database. Each
 * save method first finds or creates today's LlModel row, keyed by the date string. It then
 * inserts a copy of the item linked to that row through lljl, unless a linked row for the same
 * item and date already exists. prepareDatabase copies the asset database when the stored version
 * is older. It then seeds an AdUseCountModel row if that table is empty, and returns the opened
 * database through a second call to itself.
 */
package com.melrivel.wallpager.util;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrivel.wallpager.App;
import com.melrivel.wallpager.entity.AdUseCountModel;
import com.melrivel.wallpager.entity.Bizhi;
import com.melrivel.wallpager.entity.Bizhizj;
import com.melrivel.wallpager.entity.ClssifyModel;
import com.melrivel.wallpager.entity.LlModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.litepal.LitePal;

public class LocalDataManager {

    /**
     * 记录分类列表点击历史
     */
    public static void saveClassifyHistory(ClssifyModel subClassModel) {
        // Looks up the day record for today's date string, creating and saving it on first use so
        // that its id can link the history row below.
        LlModel model = LitePal.where("time = ?", DateUtils.getDateStr()).findFirst(LlModel.class);
        if (model==null) {
            model = new LlModel();
            model.setTime(DateUtils.getDateStr());
            model.save();
        }
        // The lljl != "0" filter counts only rows linked to a day record, so rows of this type
        // stored with lljl 0 never block the insert.
        List<ClssifyModel> models = LitePal.where("picture = ? and lljl != ?  and time = ?", subClassModel.getPicture(), "0", model.getTime())
                .find(ClssifyModel.class);
        if (models.isEmpty() || models.size() == 0) {
            // A new object is built and saved; the passed item itself is not saved here, so
            // whatever row it came from is left as it was.
            ClssifyModel addCreateLocalWallChangeListBean = new ClssifyModel();
            addCreateLocalWallChangeListBean.setName(subClassModel.getName());
            addCreateLocalWallChangeListBean.setType(subClassModel.getType());
            addCreateLocalWallChangeListBean.setType1(subClassModel.getType1());
            addCreateLocalWallChangeListBean.setTags(subClassModel.getTags());
            addCreateLocalWallChangeListBean.setPicture(subClassModel.getPicture());
            addCreateLocalWallChangeListBean.setDynamic(subClassModel.getDynamic());
            addCreateLocalWallChangeListBean.setParentid(subClassModel.getParentid());
            // Links the history row to today's day record; the duplicate query above only finds
            // rows whose lljl is set like this.
            addCreateLocalWallChangeListBean.setLljl(model.getId());
            addCreateLocalWallChangeListBean.time = model.getTime();
            //记录当天点击的项目
            addCreateLocalWallChangeListBean.setId(subClassModel.getId());
            addCreateLocalWallChangeListBean.setPic(subClassModel.getPic());
            addCreateLocalWallChangeListBean.save();
        }
    }

    /**
     * 记录最近浏览的壁纸
     */
    public static void saveBizhiHistory(Bizhi homePageMoreImgModel) {
        // Reads the date once and uses the same string for the day lookup, the duplicate query and
        // the new row, so all three agree even if the call spans midnight.
        String time = DateUtils.getDateStr();
        LlModel model = LitePal.where("time = ?", time).findFirst(LlModel.class);
        if (model==null) {
            model = new LlModel();
            model.setTime(time);
            model.save();
        }
        // Duplicates are detected by smallpicture alone, so two wallpapers that share a thumbnail
        // path count as the same item for that day.
        List<Bizhi> models = LitePal.where("smallpicture = ? and lljl != ?  and time = ?", homePageMoreImgModel.getSmallpicture(), "0", time)
                .find(Bizhi.class);
        if (models.isEmpty() || models.size() == 0) {
            Bizhi addBizhiCreateLocalWallListBean = new Bizhi();
            addBizhiCreateLocalWallListBean.setLljl(model.getId());
            addBizhiCreateLocalWallListBean.setType1(homePageMoreImgModel.getType1());
            addBizhiCreateLocalWallListBean.setType2(homePageMoreImgModel.getType2());
            addBizhiCreateLocalWallListBean.setTime(time);
            addBizhiCreateLocalWallListBean.setTitle(homePageMoreImgModel.getTitle());
            // The history list opens the video screen by dynamic, as the catalogue lists do.
            addBizhiCreateLocalWallListBean.dynamic = homePageMoreImgModel.dynamic;
            addBizhiCreateLocalWallListBean.setSmallpicture(homePageMoreImgModel.getSmallpicture());
            addBizhiCreateLocalWallListBean.setBigpicture(homePageMoreImgModel.getBigpicture());
            addBizhiCreateLocalWallListBean.setIscollection(homePageMoreImgModel.getIscollection());
            addBizhiCreateLocalWallListBean.setDownloadnum(homePageMoreImgModel.getDownloadnum());
            addBizhiCreateLocalWallListBean.setIsdownload(homePageMoreImgModel.getIsdownload());
            addBizhiCreateLocalWallListBean.setIsset(homePageMoreImgModel.getIsset());
            addBizhiCreateLocalWallListBean.save();
        }
    }

    /**
     * 记录最近浏览的壁纸专辑
     */
    public static void saveBizhizjHistory(Bizhizj mingXingWallBean) {
        // Same find-or-create of today's day record as in the other two history methods; the query
        // below uses the record's own time string.
        LlModel model = LitePal.where("time = ? ", DateUtils.getDateStr()).findFirst(LlModel.class);
        if (model==null) {
            model = new LlModel();
            model.setTime(DateUtils.getDateStr());
            model.save();
        }
        //当天是否已经记录过
        List<Bizhizj> models = LitePal.where("picpath = ? and lljl != ?  and time = ?", mingXingWallBean.getPicpath(), "0", model.getTime())
                .find(Bizhizj.class);
        if (models.isEmpty() || models.size() == 0) {
            Bizhizj addCreateLocalWallAboutSaveMingXingBbWallChangeBean = new Bizhizj();
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setName(mingXingWallBean.getName());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setSize(mingXingWallBean.getSize());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setPicpath(mingXingWallBean.getPicpath());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setTags(mingXingWallBean.getTags());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setTime(model.getTime());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setType(mingXingWallBean.getType());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setIscollect(mingXingWallBean.getIscollect());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setLljl(model.getId());
            //记录当天点击的项目
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.setList(mingXingWallBean.getList());
            addCreateLocalWallAboutSaveMingXingBbWallChangeBean.save();
        }
    }

    /**
     * Copies assets/melrivel.db into the app's databases folder when the file is missing or the
     * stored version is below DB_VERSION_NEW, then opens it. Returns null if the copy fails.
     */
    public SQLiteDatabase prepareDatabase() {
        // Parent folder of the path Android assigns to melrivel.db; the asset is copied into this
        // folder under the same file name.
        String pathStr = App.getInstance().getDatabasePath("melrivel.db").getParent();
        String pathDb = pathStr + "/melrivel.db";
        //最新版本patch更新的记录
        final String SHARED_PREFS_FILE = "SQL_DM";
        final String DB_VERSION = "key_sql_dm_version";
        //最新版本号,每次更新数据库后需要对应的修改
        final int DB_VERSION_NEW = 6;
        SharedPrefs sp = new SharedPrefs(SHARED_PREFS_FILE);
        //假设是第一次安装，拷贝
        int oldVc = sp.getInt2(DB_VERSION, 0);
        // 存在制订目录，且不需要升级
        File fileDb = new File(pathDb);
        // Fast path: the file is present and the stored version is at least 6. With a stored 5 and
        // the file present, or with no file at all, the code falls through and copies again.
        if (fileDb.exists() && oldVc >= DB_VERSION_NEW) {
            Log.i("test", "存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(fileDb, null);
        }
        // 2.数据库文件不存在时创建目录
        if (!fileDb.exists()) {
            File pathFile = new File(pathStr);
            Log.i("test", "pathStr=" + pathFile);
            // mkdir creates only the last folder level and returns false if the folder already
            // exists; the result is only logged, and a missing folder surfaces as an IOException
            // from the stream below.
            if (pathFile.mkdir()) {
                Log.i("test", "创建成功");
            } else {
                Log.i("test", "创建失败");
            }
        }
        File fileStr = new File(pathStr + "/melrivel.db");
        // 文件流操作
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            //删除旧的，替换新的
            FileUtils.deleteFile(pathDb);
            is = App.getInstance().getAssets().open("melrivel.db");
            Log.i("test", is + "");
            fos = new FileOutputStream(fileStr);
            byte[] b = new byte[1024];
            int l = 0;
            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            while ((l = is.read(b)) > 0) {
                fos.write(b, 0, l);
            }
            fos.flush();
            fos.close();
            is.close();
            //存储最新版本号
            sp.putInt2(DB_VERSION, DB_VERSION_NEW);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy the version key is not written, so the next call attempts the copy
            // again.
            return null;
        } finally {
            // Closed on the error path too; closing again after a full copy does nothing.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Seeds the ad-use counter with today's date and a count of 0 when no row exists; this
        // runs only after a successful copy, never on the fast path.
        List<AdUseCountModel> adUseCountModels=LitePal.findAll(AdUseCountModel.class);
        if (adUseCountModels==null || adUseCountModels.isEmpty()){
            AdUseCountModel adUseCountModel=new AdUseCountModel();
            adUseCountModel.setDateStr(DateUtils.getDateStr());
            adUseCountModel.setUseCount(0);
            adUseCountModel.save();
        }
        // Calls itself once more: the file now exists and apply has already put version 6 into the
        // in-memory preferences, so this call takes the fast path and returns the opened database.
        return prepareDatabase();
    }

}
