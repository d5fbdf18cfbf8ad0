package com.pelsavia.enm;

/**
 * The kinds of job the product's job services run on a project. Each has its
 * display text under the key enm.jobtype.NAME in the admin tool's bundle.
 */
public enum JobType
{
    SCHEDULE,
    LEVEL,
    SUMMARIZE,
    APPLY_ACTUALS,
    UPDATE_PROGRESS,
    STORE_PERIOD_PERFORMANCE,
    RECALC_ASSIGNMENT_COSTS
}
