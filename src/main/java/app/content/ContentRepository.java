/*
 * Serves idiom, explanation and question text through one lazily created shared repository. Each
 * getter first checks NormeTecApplication.isDbReady. While that flag is false, the getter sends a
 * local broadcast with the ResponseCacheManager.downloadDbName action and returns an empty string
 * without touching the DAOs. Otherwise it returns the DAO's result.
 */
package app.content;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.dralafen.ResponseCacheManager;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.data.AppDatabase;

public class ContentRepository {

    public static ContentRepository instance;

    public final AppDatabase database;



    public ContentRepository(AppDatabase database, AppExecutors executors) {
        this.database = database;


    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their database and
     * executors arguments. The constructor never stores the executors argument.
     */
    public static ContentRepository getInstance(AppDatabase database, AppExecutors executors) {
        if (instance == null) {
            synchronized (ContentRepository.class) {
                if (instance == null) {
                    instance = new ContentRepository(database, executors);
                }
            }
        }
        return instance;
    }

    public String  getBubbleById(int id) {
        if(!NormeTecApplication.isDbReady){
            Intent broadcastIntent = new Intent(ResponseCacheManager.downloadDbName);
            LocalBroadcastManager.getInstance(HSApplication.getAppContext()).sendBroadcast(broadcastIntent);
            // Returning an empty string lets callers continue while the broadcast asks for the
            // database; each call made while it is not ready sends another broadcast.
            return "";
        }
        return database.idiomDao().getIdiom(id);
    }

    public String  getExplanation(String chengyu){
       if(!NormeTecApplication.isDbReady){
           Intent broadcastIntent = new Intent(ResponseCacheManager.downloadDbName);
           LocalBroadcastManager.getInstance(HSApplication.getAppContext()).sendBroadcast(broadcastIntent);
           return "";
       }
        return database.explanationDao().getExplanation(chengyu);
    }

    public  String getQuestionById(int questionId){
        if(!NormeTecApplication.isDbReady){
            Intent broadcastIntent = new Intent(ResponseCacheManager.downloadDbName);
            LocalBroadcastManager.getInstance(HSApplication.getAppContext()).sendBroadcast(broadcastIntent);
            return "";
        }
        return database.questionDao().getQuestion(questionId);
    }


}
