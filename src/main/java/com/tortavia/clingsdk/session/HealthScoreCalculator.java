/*
 * Turns daily activity readings into scores keyed by fitness level, gender and age, and combines
 * them into one composite score. Each per-metric method picks a goal from level, age and gender
 * tables, scales the reading against it and caps the result at 100. Every method except
 * calcCompositeScore sends a level outside 0–2 to its last branch. The steps, sleep, calories and
 * resting heart rate methods also write their chosen goal into the shared UserSession's
 * dailyGoals, so each call updates session state as a side effect. The heart rate score is the
 * resting heart rate score plus the overall workout score, which weighs four sub-scores. The
 * ForProfile variants read level, gender and age from a UserProfileModel and delegate.
 */
package com.tortavia.clingsdk.session;

import com.tortavia.clingsdk.model.UserProfileModel;

public class HealthScoreCalculator {
    private static final String TAG = HealthScoreCalculator.class.getSimpleName();

    public HealthScoreCalculator() {
        ClingLogger.debugInfo(TAG);
    }

    /**
     * Weighted average of the five metric scores. The weights for each level sum to 1.0, so inputs
     * in 0–100 give a result in 0–100. Level 0 leans on heart rate, level 2 on steps and calories,
     * and level 3 on steps and sleep. A level outside 0–3 matches no branch and returns 0.
     */
    public static float calcCompositeScore(int level, float stepScore, float tempScore, float heartRateScore, float sleepScore, float caloriesScore) {
        float score = 0.0f;

        if (level == 0) {
            score = (float) (caloriesScore * 0.2 + heartRateScore * 0.3 + sleepScore * 0.15 + stepScore * 0.15 + tempScore * 0.2);
        } else if (level == 1) {
            score = (float) (caloriesScore * 0.2 + heartRateScore * 0.2 + sleepScore * 0.2 + stepScore * 0.2 + tempScore * 0.2);
        } else if (level == 2) {
            score = (float) (caloriesScore * 0.25 + heartRateScore * 0.15 + sleepScore * 0.2 + stepScore * 0.25 + tempScore * 0.15);
        } else if (level == 3) {
            score = (float) (caloriesScore * 0.2 + heartRateScore * 0.1 + sleepScore * 0.3 + stepScore * 0.3 + tempScore * 0.1);
        }
        return score;
    }

    static public float computeStepsScore(int level, int gender, int age, float cSteps) {
        // This fallback is reached only by level 0 users over 50 whose gender is not 0; every
        // other path assigns its own goal.
        float goal = 5000;
        float score = 0;

        if (level == 0) {
            if (age < 18) {
                goal = (gender == 0) ? 9000 : 7000;
            } else if (age <= 50) {
                goal = 7500;
            } else if (gender == 0) {
                goal = 6000;
            }
            // Level 0 is purely linear with no flat floor, e.g. 3750 steps against a 7500 goal
            // gives 50.
            score = 100 * cSteps / goal;
        } else if (level == 1) {
            if (age < 18) {
                goal = (gender == 0) ? 13000 : 11000;
            } else if (age > 50) {
                goal = (gender == 0) ? 9000 : 8000;
            } else {
                goal = 10000;
            }
            // Level 1 curve: 0 steps scores 0 and anything under 2500 scores a flat 10. From 2500
            // the score rises linearly from 10 to 100 at the goal, e.g. goal 10000 and 6250 steps
            // give (3750*90)/7500 + 10 = 55.
            if (cSteps == 0) {
                score = 0f;
            } else if (cSteps < 2500) {
                score = 10f;
            } else {
                score = ((float) (cSteps - 2500) * 90) / (goal - 2500) + 10;
            }
        } else if (level == 2) {
            if (age < 18) {
                goal = (gender == 0) ? 17000 : 15000;
            } else if (age <= 50) {
                goal = (gender == 0) ? 14000 : 12000;
            } else {
                goal = (gender == 0) ? 12000 : 10000;
            }

            // Same shape as level 1 with the threshold moved to 5000; every level 2 goal is at
            // least 10000, so the divisor stays positive.
            if (cSteps == 0) {
                score = 0f;
            } else if (cSteps < 5000) {
                score = 10f;
            } else {
                score = ((float) (cSteps - 5000) * 90) / (goal - 5000) + 10;
            }
        } else {
            if (age < 18) {
                goal = (gender == 0) ? 23000 : 21000;
            } else if (age <= 50) {
                goal = (gender == 0) ? 21000 : 20000;
            } else {
                goal = (gender == 0) ? 18000 : 16000;
            }

            // Below 10000 the score grows by 0.003 per step, reaching about 30 at the threshold.
            // Above it, the score rises from 30 to 100 at the goal, e.g. goal 20000 and 15000
            // steps give 30 + 5000*70/10000 = 65.
            if (cSteps < 10000) {
                score = (float) (cSteps * 0.003);
            } else {
                score = 30 + ((float) (cSteps - 10000) * 70) / (goal - 10000);
            }
        }
        if (goal < 1) {
            goal = 1;
        }
        if (score > 100) {
            score = 100;
        }

        // The goal chosen above becomes the session's daily step goal, overwritten on every call
        // with the goal for these arguments.
        UserSession.getInstance().dailyGoals.stepsgoal = (int)goal;

        return score;
    }

    // notes: weights for level 0:
    //        intensity score:  50% weight
    //        activity score:   10% weight
    //        strength score:   10% weight
    //        muscle score:     10% weight
    static public float computeOverallScore(int level, int gender, int age, float numInt, float numAct, float numStr, float numtMus) {
        // Each sub-score is already capped at 100, and every level's weights sum to 0.8, so this
        // result tops out at 80, e.g. level 1 with all four sub-scores at 50 gives 40. Any level
        // other than 0–2 takes the last weighting.
        float pti =  computeIntensityScore(level,gender,age,numInt);
        float pta =  computeActivityScore(level,gender,age,numAct);
        float ptst = computeStrengthScore(level,gender,age,numStr);
        float ptms =  computeMuscleScore(level,gender,age,numtMus);
        float score = 0;

        if (level == 0) {
            score = (float) (pta*0.1+0.5*pti+0.1*ptst+ptms*0.1);
        } else if (level == 1) {
            score = (float) (pta*0.2+0.4*pti+0.1*ptst+ptms*0.1);
        } else if (level == 2) {
            score = (float) (pta*0.3+0.2*pti+0.2*ptst+ptms*0.1);
        } else {
            score = (float) (pta*0.2+0.1*pti+0.3*ptst+ptms*0.2);
        }
        return score;
    }

    // notes: restHR score weighted 20%, added to the overall score
    static public float computeHeartRateScore(int level, int gender, int age, float restHRPt, float numInt, float numAct, float numStr, float numMus) {
        // The resting score (0–100) contributes at most 20 points and the overall score at most
        // 80, e.g. rest 50 and overall 60 give 10 + 60 = 70. This call also sets the session's
        // resting heart rate goal.
        float restScore = computeRestHrScore(level,gender,age,restHRPt);
        // numInt, numAct, numStr and numMus become intensity, activity, strength and muscle counts, in that
        // order.
        float overallScore = computeOverallScore(level,gender,age,numInt,numAct,numStr,numMus);
        float score = (float)(0.2*restScore +  overallScore);

        if (score > 100) {
            score = 100;
        }

        ClingLogger.debugInfo(TAG);
        // Logs every input and intermediate score; it does not affect the result.
        ClingLogger.debugInfo(TAG, "getHeartratePointWithLevel: pts=%.0f, ptr=%.0f, ptsp=%.0f level:%d, age=%d, gender=%d, rest=%.0f, fit=%.0f, burn=%.0f, str=%.0f, mus=%.0f",
                score, restScore, overallScore, level, age, gender, restHRPt, numInt, numAct, numStr, numMus);

        return score;
    }

    /**
     * Level comes from the profile's mHealthInfo, and gender and age come from the profile itself,
     * so both must be non-null.
     */
    static public float computeStepsScoreForProfile(UserProfileModel userProfile, float cSteps) {
        return computeStepsScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, cSteps);
    }


    /**
     * Passes ptsp, ptsa, ptr and pts in order as the intensity, activity, strength and muscle
     * counts.
     */
    static public float computeOverallScoreForProfile(UserProfileModel userProfile, float ptsp, float ptsa, float ptr, float pts) {
        return computeOverallScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, ptsp, ptsa, ptr, pts);
    }

    /**
     * Passes rest as the resting heart rate, and ptsp, ptr, pts and ptc in order as the intensity,
     * activity, strength and muscle counts.
     */
    static public float computeHeartRateScoreForProfile(UserProfileModel userProfile, float rest, float ptsp, float ptr, float pts, float ptc) {
        return computeHeartRateScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, rest, ptsp, ptr, pts, ptc);
    }

    /**
     * Each sleepGoalpercent is about 100 divided by its sleepGoalTime (0.2083 ≈ 100/480), so the
     * score reaches about 100 when cSleep equals the goal time. Gender is not used.
     */
    static public float computeSleepScore(int level, int gender, int age, float cSleep) {
        float score = 0;
        // These defaults stay in effect for the empty branches below: level 1 ages 18–34, level 2
        // ages 35–50, and the final branch for ages over 50.
        float sleepGoalpercent = 0.2222f;
        float sleepGoalTime = 450;

        if (level == 0) {
            if (age < 18) {
                sleepGoalpercent = 0.2083f;
                sleepGoalTime = 480;
            } else if (age < 35) {
                sleepGoalpercent = 0.238f;
                sleepGoalTime = 420;
            } else if (age <= 50) {
                sleepGoalpercent = 0.25f;
                sleepGoalTime = 400;
            } else {
                sleepGoalpercent = 0.2632f;
                sleepGoalTime = 380;
            }
        } else if (level == 1) {
            if (age < 18) {
                sleepGoalpercent = 0.2041f;
                sleepGoalTime = 490;
            } else if (age < 35) {
                ;
            } else if (age <= 50) {
                sleepGoalpercent = 0.2326f;
                sleepGoalTime = 430;
            } else {
                sleepGoalpercent = 0.25f;
                sleepGoalTime = 400;
            }
        } else if (level == 2) {
            if (age < 18) {
                sleepGoalpercent = 0.1961f;
                sleepGoalTime = 510;
            } else if (age < 35) {
                sleepGoalpercent = 0.2151f;
                sleepGoalTime = 465;
            } else if (age <= 50) {
                ;
            } else {
                sleepGoalpercent = 0.2326f;
                sleepGoalTime = 430;
            }
        } else {
            if (age < 18) {
                sleepGoalpercent = 0.1905f;
                sleepGoalTime = 525;
            } else if (age < 35) {
                sleepGoalpercent = 0.2f;
                sleepGoalTime = 500;
            } else if (age <= 50) {
                sleepGoalpercent = 0.2083f;
                sleepGoalTime = 480;
            } else {
                ;
            }
        }

        if (sleepGoalTime < 1) {
            sleepGoalTime = 1;
        }

        // The goal is stored multiplied by 60, e.g. 420 becomes 25200, replacing the session value
        // on every call.
        UserSession.getInstance().dailyGoals.sleepgoal = ((int)sleepGoalTime) * 60;
        // Example: level 0, age 40 and 300 of sleep give 300 * 0.25 = 75.
        score = cSleep * sleepGoalpercent;

        if (score > 100) {
            score = 100;
        }
        return score;
    }

    static public float computeSleepScoreForProfile(UserProfileModel userProfile, float cSleep) {
        return computeSleepScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, cSleep);
    }

    /**
     * Gender 0 always gets the higher calorie goal in each age band. The score is the percentage
     * of the goal reached, capped at 100, e.g. level 1, age 30, gender 0 gives goal 2000, and 1500
     * calories score 75.
     */
    static public float computeCaloriesScore(int level, int gender, int age, float cCalories) {
        float caloriesGoal = 1200;
        float score = 100;

        if (level == 0) {
            if (age < 18) {
                caloriesGoal = (gender == 0) ? 1600 : 1500;
            } else if (age < 35) {
                caloriesGoal = (gender == 0) ? 1400 : 1350;
            } else if (age <= 50) {
                caloriesGoal = (gender == 0) ? 1300 : 1200;
            } else {
                caloriesGoal = (gender == 0) ? 1200 : 1050;
            }
        } else if (level == 1) {
            if (age < 18) {
                caloriesGoal = (gender == 0) ? 2200 : 2100;
            } else if (age < 35) {
                caloriesGoal = (gender == 0) ? 2000 : 1950;
            } else if (age <= 50) {
                caloriesGoal = (gender == 0) ? 1900 : 1800;
            } else {
                caloriesGoal = (gender == 0) ? 1800 : 1500;
            }
        } else if (level == 2) {
            if (age < 18) {
                caloriesGoal = (gender == 0) ? 3000 : 2900;
            } else if (age < 35) {
                caloriesGoal = (gender == 0) ? 2500 : 2450;
            } else if (age <= 50) {
                caloriesGoal = (gender == 0) ? 2400 : 2300;
            } else {
                caloriesGoal = (gender == 0) ? 2100 : 2000;
            }
        } else {
            if (age < 18) {
                caloriesGoal = (gender == 0) ? 4000 : 3900;
            } else if (age < 35) {
                caloriesGoal = (gender == 0) ? 3700 : 3550;
            } else if (age <= 50) {
                caloriesGoal = (gender == 0) ? 3400 : 3200;
            } else {
                caloriesGoal = (gender == 0) ? 3100 : 3000;
            }
        }

        UserSession.getInstance().dailyGoals.caloriesgoal = (int)caloriesGoal;
        score = cCalories * 100 / caloriesGoal;

        if (score > 100) {
            score = 100;
        }

        ClingLogger.debugInfo(TAG);
        ClingLogger.debugInfo(TAG, "getCalsPointWithLevel: pts=%.0f, cal:%.0f, goal:%.0f, level:%d, age=%d, gender=%d",
                score, cCalories, caloriesGoal, level, age, gender);

        return score;
    }

    static public float computeCaloriesScoreForProfile(UserProfileModel userProfile, float cCalories) {
        return computeCaloriesScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, cCalories);
    }

    /**
     * Each cell sets a baseline resting rate and a penalty in points per beat above it. Gender 0
     * always has the lower baseline, and higher levels have lower baselines with gentler
     * penalties.
     */
    static public float computeRestHrScore(int level, int gender, int age, float restHr) {
        float restingHR;
        float rateperhr = 1;
        float score = 0;

        if (level == 0) {
            if (age < 18) {
                restingHR = (gender == 0) ? 72 : 77;
                rateperhr = (gender == 0) ? 3.571f : 4.35f;
            } else if (age < 35) {
                restingHR = (gender == 0) ? 73 : 78;
                rateperhr = (gender == 0) ? 3.702f : 4.54f;
            } else if (age <= 50) {
                restingHR = (gender == 0) ? 75 : 78;
                rateperhr = (gender == 0) ? 4.001f : 4.54f;
            } else {
                restingHR = (gender == 0) ? 76 : 77;
                rateperhr = (gender == 0) ? 4.167f : 4.35f;
            }
        } else if (level == 1) {
            if (age < 18) {
                restingHR = (gender == 0) ? 64 : 68;
                rateperhr = (gender == 0) ? 2.78f : 3.125f;
            } else if (age < 35) {
                restingHR = (gender == 0) ? 65 : 69;
                rateperhr = (gender == 0) ? 2.86f : 3.23f;
            } else if (age <= 50) {
                restingHR = (gender == 0) ? 66 : 69;
                rateperhr = (gender == 0) ? 2.94f : 3.23f;
            } else {
                restingHR = (gender == 0) ? 67 : 69;
                rateperhr = (gender == 0) ? 3.03f : 3.23f;
            }
        } else if (level == 2) {
            if (age < 18) {
                restingHR = (gender == 0) ? 60 : 65;
                rateperhr = (gender == 0) ? 2.5f : 2.86f;
            } else if (age < 35) {
                restingHR = (gender == 0) ? 61 : 65;
                rateperhr = (gender == 0) ? 2.56f : 2.86f;
            } else if (age <= 50) {
                restingHR = (gender == 0) ? 62 : 64;
                rateperhr = (gender == 0) ? 2.63f : 2.78f;
            } else {
                restingHR = (gender == 0) ? 63 : 65;
                rateperhr = (gender == 0) ? 2.7f : 2.86f;
            }
        } else {
            if (age < 18) {
                restingHR = (gender == 0) ? 54 : 59;
                rateperhr = (gender == 0) ? 2.17f : 2.44f;
            } else if (age < 35) {
                restingHR = (gender == 0) ? 55 : 60;
                rateperhr = (gender == 0) ? 2.22f : 2.51f;
            } else if (age <= 50) {
                restingHR = (gender == 0) ? 56 : 59;
                rateperhr = (gender == 0) ? 2.27f : 2.44f;
            } else {
                restingHR = (gender == 0) ? 57 : 60;
                rateperhr = (gender == 0) ? 2.33f : 2.51f;
            }
        }

        UserSession.getInstance().dailyGoals.restHrGoal = (int) restingHR;

        // Readings under 35, including 0, score 0 rather than 100. A reading at or below the
        // baseline scores 100; above it the score drops linearly. For example, level 0, age 25,
        // gender 0 (baseline 73, 3.702 per beat) with 83 gives 100 - 37.02 = 62.98.
        if (restHr < 35) {
            score = 0;
        } else if (restHr <= restingHR) {
            score = 100;
        } else {
            score = 100 - rateperhr * (restHr-restingHR);
        }

        // Floors the linear penalty at 0 for readings far above the baseline.
        if (score > 100) {
            score = 100;
        } else if (score < 0) {
            score = 0;
        }

        return score;
    }

    static public float computeRestHrScoreForProfile(UserProfileModel userProfile, float rhrcur) {
        return computeRestHrScore(userProfile.mHealthInfo.level, userProfile.mGender, userProfile.mnAge, rhrcur);
    }

    /**
     * The goal depends only on level and on whether age is under 18, which raises it; gender is
     * ignored. Every path sets a positive goal, so the division never uses 0. Example: level 1,
     * adult, 30 gives 30*100/50 = 60.
     */
    static public float computeIntensityScore(int level, int gender, int age, float numInt) {
        float intensityGoal = 0;
        if (level == 0) {
            intensityGoal = age < 18 ? 40 : 30;
        } else if (level == 1) {
            intensityGoal = age < 18 ? 75 : 50;
        } else if (level == 2) {
            intensityGoal = age < 18 ? 100 : 80;
        } else {
            intensityGoal = age < 18 ? 150 : 120;
        }

        float score = numInt * 100 / intensityGoal;
        if (score > 100) {
            score = 100;
        }
        return score;
    }

    /**
     * Same scheme as computeIntensityScore with smaller goals, e.g. a level 2 adult has goal 40,
     * so 10 scores 25.
     */
    static public float computeActivityScore(int level, int gender, int age, float numAct) {
        float actGoal = 0;

        if (level == 0) {
            actGoal = (float) (age < 18 ? 20 : 15);
        } else if (level == 1) {
            actGoal = (float) (age < 18 ? 40 : 25);
        } else if (level == 2) {
            actGoal = (float) (age < 18 ? 55 : 40);
        } else {
            actGoal = (float) (age < 18 ? 75 : 60);
        }

        float score = numAct * 100 / actGoal;
        if (score > 100) {
            score = 100;
        }
        return score;
    }

    /**
     * Example: level 0 under 18 has goal 15, so 6 scores 40.
     */
    static public float computeStrengthScore(int level, int gender, int age, float numStr) {
        float strGoal = 0;

        if (level == 0) {
            strGoal = (float) (age < 18 ? 15 : 10);
        } else if (level == 1) {
            strGoal = (float) (age < 18 ? 20 : 15);
        } else if (level == 2) {
            strGoal = (float) (age < 18 ? 30 : 20);
        } else {
            strGoal = (float) (age < 18 ? 40 : 30);
        }
        float score = numStr * 100 / strGoal;
        if (score > 100) {
            score = 100;
        }
        return score;
    }

    /**
     * Uses the same goal table as computeStrengthScore, so equal counts give equal scores.
     */
    static public float computeMuscleScore(int level, int gender, int age, float numtMus) {
        float musGoal = 0;

        if (level == 0) {
            musGoal = (float) (age < 18 ? 15 : 10);
        } else if (level == 1) {
            musGoal = (float) (age < 18 ? 20 : 15);
        } else if (level == 2) {
            musGoal = (float) (age < 18 ? 30 : 20);
        } else {
            musGoal = (float) (age < 18 ? 40 : 30);
        }
        float score = numtMus * 100 / musGoal;
        if (score > 100) {
            score = 100;
        }
        return score;
    }
}
