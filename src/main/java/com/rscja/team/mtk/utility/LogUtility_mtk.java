package com.rscja.team.mtk.utility;

import com.rscja.team.qcom.utility.LogUtility_qcom;

/** The mtk backend logs as the qcom one does. */
public class LogUtility_mtk extends LogUtility_qcom {
}
