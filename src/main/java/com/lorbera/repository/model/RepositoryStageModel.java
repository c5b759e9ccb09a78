/*
 * Adds the grades under a stage to the base dictionary fields.
 */
package com.lorbera.repository.model;

import java.util.List;

/**
 * 学段及其年级（学段code，高中为"HIGH"）
 */
public class RepositoryStageModel extends RepositoryDicModel {
    private List<RepositoryDicModel> gradeList;

    public List<RepositoryDicModel> getGradeList() {
        return gradeList;
    }
}
