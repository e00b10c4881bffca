/*
 * Routes reader frames for a handler that deals only with tag data. Tag frames (cmd 131) are
 * parsed and passed to the inventory callback when one is set, or else queued unparsed on the
 * inherited tag list. All other frames go to the inherited command list after trimCmdList. For cmd
 * 131, accepts returns the current debug-logging flag, so whether this handler takes tag frames
 * depends on that setting; every other command is accepted.
 */
package com.rscja.team.qcom.handle;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.deviceapi.JavaUrxProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * 标签数据处理命令<br>
 */
public class UhfTagDataHandle extends CommandHandler {

	private String logTag = "UHFUrAxDataHandle";

	private JavaUrxProtocolParser tagParser = null;

    public UhfTagDataHandle() {
    }

    @Override
    public boolean accepts(CommandFrame cf) {
        boolean isAccepted = true;

        switch (cf.cmd) {
            case 131:
                isAccepted = LogUtility_qcom.isDebug();
                break;
        }

        return isAccepted;
    }

    /**
     * 数据分类
     *
     * @param cf 帧
     */
    @Override
    public void dispatch(CommandFrame cf) {
        switch (cf.cmd) {
            case 131://标签数据
                // 直接回调
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "addCmdList 标签数据");

                // A payload that does not parse to a tag is dropped with no callback. The parser
                // instance is fetched on first use and then reused.
                if(inventoryCallback != null) {
                	if(tagParser == null){
                    	tagParser = JavaUrxProtocolParser.getInstance8();
                    }

                	UHFTAGInfo tagInfo = tagParser.parseReadTagInfo(cf.payload);
                	if(tagInfo != null){
                		inventoryCallback.callback(tagInfo);
                	}
                } else {
                	tagCmdList.offer(cf);
                }
                
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "addCmdList 增加解析后的标签数据" + " data=" + StringUtility.bytes2HexString(cf.payload));

                break;
            default: {//其他命令数据，加入命令队列
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "addCmdList 其他命令数据数据");

                trimCmdList();

                    cmdList.add(cf);

                    if (LogUtility_qcom.isDebug())
                        LogUtility_qcom.myLogDebug(logTag, "addCmdList 增加解析后的命令数据" + " data=" + StringUtility.bytes2HexString(cf.rawData));
            }
            break;
        }
    }
}
