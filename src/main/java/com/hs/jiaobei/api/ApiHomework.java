/*
 * Loads the classroom-centre list for one class and one content type (1 online homework, 2
 * drawings, 3 science fiction per the doc). It posts under the homework base URL and returns a
 * list of HomeworkModel.
 */
package com.hs.jiaobei.api;

import android.content.Context;

import com.hs.jiaobei.model.HomeworkModel;
import com.lorbera.framework.ApiBase;
import com.lorbera.framework.ApiBase2;
import com.lorbera.framework.config.BaseRequestConst;
import com.lorbera.framework.net.RequestEntityBuilder2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课堂相关
 */
public class ApiHomework {
    //设置通用IP（带项目名）

    private static String getUserUrl() {
        return BaseRequestConst.HOST_SERVER + "/teacher/homework";
    }

    /**
     * 获取课堂中心列表
     *
     * @param classId       班级id
     * @param type          1:线上作业 2：美丽画卷 3：科幻梦想
     * @param callback
     */
    public static void appTeacherHomepage(Context context, String classId, int type,
                                          final ApiBase.ResponseMoldel<List<HomeworkModel>> callback) {
        Map<String, Object> jsonparams = new HashMap<>();
        // This endpoint's key is class_id, written in snake case, unlike the classId used by the
        // other calls. Renaming it changes the field the server receives.
        jsonparams.put("class_id", classId);
        jsonparams.put("type", type);
        Map<String, String> params = RequestEntityBuilder2.build(jsonparams);
        ApiBase2.post(context, getUserUrl() + "/appTeacherHomepage", params, callback);
    }


}
