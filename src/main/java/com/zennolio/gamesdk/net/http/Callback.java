/*
 * Turns a raw JSON response into a typed BaseData model and routes it to one of two subclass
 * hooks. RequestCall hands the body to onAfter. onAfter parses it with the Type given at
 * construction, closes the shared loading dialog, and then calls onNext or onError depending on
 * the model's ret code.
 */
package com.zennolio.gamesdk.net.http;

import android.util.Log;

import com.zennolio.gamesdk.net.model.BaseData;
import com.zennolio.gamesdk.net.utilss.json.JsonUtility;
import com.zennolio.gamesdk.net.utilss.reflection.ReflectionUtils;
import com.zennolio.gamesdk.widget.XxLoadingDialog;

import java.lang.reflect.Type;

public abstract class Callback<T extends BaseData>
{
    private Type mType;

    public Callback(Type type)
    {
        this.mType=type;
    }

    public Type getmType()
    {
        return mType;
    }

    public void inProgress(float progress)
    {

    }

    public void onAfter(String json){
        try {
            // Any failure from here on lands in the catch block and becomes onError. That includes
            // a null model and an exception thrown from inside onNext or onError. The dialog is
            // closed only after a successful parse.
            T model= (T) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(mType),json);
            XxLoadingDialog.cancelDialogForLoading();
            // Only ret == 1 counts as success; a model with ret 0 calls onError(0, msg) instead.
            if(model.getRet() == 1) {
                onNext(model);
            }else{
            	onError(model.getRet(),model.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("xinxin", "Exception:"+e.toString()+" >>>>>json:"+json);
            onError(-10086,"请求失败");

        }
    }
    protected abstract void onError(int errorCode,String response);
    protected abstract void onNext(T response);

}
