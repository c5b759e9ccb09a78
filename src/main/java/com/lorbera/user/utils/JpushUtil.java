/*
 * Registers the push alias and tags for a user. Both are taken ready-made from the user model when
 * present; otherwise they are built with a production or test prefix chosen by useOnlineServer.
 */
package com.lorbera.user.utils;

import com.lorbera.framework.FrameworkLibManager;
import com.lorbera.user.model.UserModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JpushUtil {

    public static void setJpushTagsAndAlias(UserModel userModel) {
        String alias;
        Set<String> tags;
        // Ready-made values are used only when alias and tags are both non-null.
        if (userModel.getJpushAlias() != null && userModel.getJpushTags() != null) {
            alias = userModel.getJpushAlias();
            tags = userModel.getJpushTags();
        } else {
            boolean onlineService = FrameworkLibManager.getLibListener().useOnlineServer();
            alias = onlineService ? "user" : "testuser";
            alias += userModel.getRealUserId();
            tags = getTags(onlineService, userModel.getSchoolIds(), userModel.getGradeIds(), userModel.getClassIds());
            // The alias also joins the tag set; an online user whose real id is 42 gets alias
            // user42, and tags teacher and user42 plus one per school, grade and class id.
            tags.add(alias);
        }

        FrameworkLibManager.getLibListener().setJpushAliasAndTag(alias, tags);
    }

    public static Set<String> getTags(boolean onlineServer, List<String> schoolIds, List<String> gradeIds, List<String> classIds) {
        String teacher = onlineServer ? "teacher" : "testteacher";
        // A HashSet, so repeated ids collapse to one tag; null or empty id lists add nothing
        // beyond the teacher tag.
        Set<String> tags = new HashSet<>();
        tags.add(teacher);

        String schoolTag = onlineServer ? "school" : "testschool";
        String gradeTag = onlineServer ? "grade" : "testgrade";
        String classTag = onlineServer ? "class" : "testclass";

        if (schoolIds != null && schoolIds.size() > 0) {
            for (String schoolId : schoolIds) {
                tags.add(schoolTag + schoolId);
            }
        }

        if (gradeIds != null && gradeIds.size() > 0) {
            for (String gradeId : gradeIds) {
                tags.add(gradeTag + gradeId);
            }
        }

        if (classIds != null && classIds.size() > 0) {
            for (String classId : classIds) {
                tags.add(classTag + classId);
            }
        }

        return tags;
    }

}
