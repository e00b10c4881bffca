/*
 * Sorts incoming reader frames for a handler that also watches GPIO inputs. dispatch sends tag
 * frames (cmd 131) to the inventory callback or the inherited tag list, and GPIO notifications
 * (cmd 162, subCmd 20) to the GPIO callback or a bounded queue. Every other frame goes to the
 * inherited command list. accepts returns false for exactly those two kinds of frame and true for
 * the rest. parseGpio decodes the input bits, reports them inverted, and keeps the last GPIO
 * payload so that a repeat with identical bytes is not reported again; pollGpio drains frames
 * queued while no GPIO callback was set, and reset empties that queue.
 */
package com.rscja.team.qcom.handle;

import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 标签数据和GPIO通知数据处理: <br>
 * GPIO 接口通知<br>
 * GPIOCallback 回调<br>
 */
public class UhfGpioDataHandle extends CommandHandler {

	private String logTag = "UHFUrAxDataHandle";

    /**
     * Holds GPIO frames that arrived while gpioCallback was null, up to 1024 of them; offer on a
     * full queue returns false and the frame is dropped. Frames taken out through pollGpio are raw
     * and have not been through parseGpio.
     */
    private LinkedBlockingQueue<CommandFrame> gpioQueue = new LinkedBlockingQueue<CommandHandler.CommandFrame>(1024);

  //标签cmd 解析类
    private com.rscja.team.qcom.deviceapi.JavaUrxProtocolParser tagParser = null;
    
    /**
     * GPIO状态回调
     */
    private IGPIStateCallback gpioCallback = null;
    /**
     * 最后一次的GPIO状态
     */
    private com.rscja.deviceapi.entity.GpioStateData lastGpioState = null;
    
    
    public UhfGpioDataHandle() {
        super();
    }

    @Override
    public void reset() {
        // The base class is reset first and then the GPIO queue, so frames buffered before the
        // reset can no longer be polled.
        super.reset();
        gpioQueue.clear();
    }

    /**
     * 是否接收此命令<br>
     * @param cf 帧
     */
    @Override
    public boolean accepts(CommandFrame cf) {
        switch (cf.cmd) {
        case 131://标签数据
        	return false;
        case 162://通知
            switch (cf.subCmd) {
	            case 20://GPIO
	                return false;
            }
            // Any other subCmd of 162 leaves the outer switch here and reaches the true below,
            // like every other command.
            break;
        }

        return true;
    }
    
    /**
     * 查询是否有 GPIO缓存命令，没有返回null
     */
    public CommandFrame pollGpio() {
        // Does not block: returns null at once when the queue is empty.
        return gpioQueue.poll();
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
                // With an inventory callback, each tag frame is parsed and delivered at once.
                // Without one, the unparsed frame goes to the inherited tag list. A payload that
                // does not parse to a tag is dropped with no callback.
                if(inventoryCallback != null) {
                	if(tagParser == null){
                		// The parser is fetched on the first tag frame that meets a callback and
                		// is reused afterwards.
                		tagParser = com.rscja.team.qcom.deviceapi.JavaUrxProtocolParser.getInstance8();
                    }

                	UHFTAGInfo tagInfo = tagParser.parseReadTagInfo(cf.payload);
                	if(tagInfo != null){
                		inventoryCallback.callback(tagInfo);
                	}
                } else {
                	tagCmdList.offer(cf);
                }
                
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "addCmdList 增加解析后的标签数据" + " data=" + StringUtility.bytesHexString(cf.payload));
                break;
            case 162://系统命令
                // Only subCmd 20 is treated as GPIO. For any other subCmd there is no break, so
                // control falls through into default and the frame joins the command list.
                if (cf.subCmd == 20) {//GPIO
                        // 有回调时直接回调，否则缓存
                        if (LogUtility_qcom.isDebug())
                            LogUtility_qcom.myLogDebug(logTag, "addCmdList gpio数据");
                        // Frames are parsed only while a callback is set, so queued frames do not
                        // update lastGpioState. The first frame parsed after a queueing period is
                        // compared with whatever was stored before it.
                        if(gpioCallback != null) {
                            parseGpio(cf);
                        } else {
                            gpioQueue.offer(cf);
                        }
                        
                    	if (LogUtility_qcom.isDebug())
                    		LogUtility_qcom.myLogDebug(logTag, "addCmdList 增加解析后的GIPO数据" + " data=" + StringUtility.bytesHexString(cf.payload));
                        
                    	break;
                }
                // 其他子命令按普通命令处理
            default: {//其他命令数据，加入命令队列
                if (LogUtility_qcom.isDebug())
                    LogUtility_qcom.myLogDebug(logTag, "addCmdList 其他命令数据数据");

                // trimCmdList runs before every add to the inherited command list.
                trimCmdList();

                    cmdList.add(cf);

                    if (LogUtility_qcom.isDebug())
                        LogUtility_qcom.myLogDebug(logTag, "addCmdList 增加解析后的命令数据" + " data=" + StringUtility.bytesHexString(cf.rawData));
                    if (LogUtility_qcom.isDebug())
                        LogUtility_qcom.myLogDebug(logTag, "tagCmdList.size=" + tagCmdList.size() + "   gpioCmdList.size=" + gpioQueue.size() + "   cmdList.size=" + cmdList.size());
            }
            break;
        }
    }

    
    /**
     * GPIO数据解析，状态变化时回调<br>
     * cf.payload[1] & 0xff 和 cf.payload[2] & 0xff 共同组成16位的GPIO值:
     * bit0为成功标志，bit1~bit4为4个输入口的状态
     * @param cf 帧
     */
    private void parseGpio(CommandFrame cf) {
    	if(cf != null){
    		if(gpioCallback != null){
	    		// Example: payload[1]=0x00 and payload[2]=0x05 give data 0x0005. The success bit
	    		// is 1 and bit 2 is set, so gpi2=1 while gpi1, gpi3 and gpi4 are 0. After
	    		// inversion the callback sees GPI1=1, GPI2=0, GPI3=1, GPI4=1. The payload needs at
	    		// least three bytes.
	    		int data = ((cf.payload[1] & 0xff) << 8) | (cf.payload[2] & 0xff);
	        	int isSUccess = data & 0x01;
	        	int gpi1 = (data & 0x02) == 0x02?1:0;
	        	int gpi2 = (data & 0x04) == 0x04?1:0;
	        	int gpi3 = (data & 0x08) == 0x08?1:0;
	        	int gpi4 = (data & 0x10) == 0x10?1:0;
	        	if(LogUtility_qcom.isDebug()){
	        		if(LogUtility_qcom.isDebug())LogUtility_qcom.myLogDebug(logTag, "isSUccess="+isSUccess+"  input1="+invertBit(gpi1)+"  input2="+invertBit(gpi2)+"  " +
	            			"input3="+invertBit(gpi3)+"  input4="+invertBit(gpi4));
	        	}
	        	// Nothing is reported when the success bit is 0, yet the payload is still stored
	        	// as the last state below.
	        	if(isSUccess == 1 && gpioCallback != null){
	        		com.rscja.deviceapi.entity.GpioStateData state = lastGpioState;
	        		// With a stored payload of equal length, the bytes are compared one by one,
	        		// including payload[0]. The first differing byte triggers a single callback
	        		// and stops the loop, so identical repeats are suppressed. With no stored
	        		// state or a different length, the frame is reported without comparing.
	        		if(state != null && state.getData().length == cf.payload.length){
	        			byte[] oldArray = state.getData();
	        			for(int i=0;i<oldArray.length;i++){
	        				if(oldArray[i] != cf.payload[i]){
	        					if(LogUtility_qcom.isDebug()){
	    		            		if(LogUtility_qcom.isDebug())LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调= input1"+invertBit(gpi1)
	    		            				+ "  input2="+invertBit(gpi2)+ "  input3="+invertBit(gpi3)+ "  input4="+invertBit(gpi4));
	    		            	}
	        					// The list holds the four inputs in order GPI1 to GPI4, each with
	        					// its inverted level.
	        					ArrayList<GPIStateEntity> entities = new ArrayList<>();
	        	            	GPIStateEntity gpiStateEntity1 = new GPIStateEntity("GPI1", invertBit(gpi1));
	        	            	GPIStateEntity gpiStateEntity2 = new GPIStateEntity("GPI2", invertBit(gpi2));
	        	            	GPIStateEntity gpiStateEntity3 = new GPIStateEntity("GPI3", invertBit(gpi3));
	        	            	GPIStateEntity gpiStateEntity4 = new GPIStateEntity("GPI4", invertBit(gpi4));
	        	            	entities.add(gpiStateEntity1);
	        	            	entities.add(gpiStateEntity2);
	        	            	entities.add(gpiStateEntity3);
	        	            	entities.add(gpiStateEntity4);
	        	            	gpioCallback.callback(entities);
	        					break;
	        				}
	        			}
	        		}else{
	        			if(LogUtility_qcom.isDebug()){
	    		            if(LogUtility_qcom.isDebug())LogUtility_qcom.myLogDebug(logTag, "GPIOCallback  GPIO回调  input1="+invertBit(gpi1)
	    		            		+ "  input2="+invertBit(gpi2)+ "  input3="+invertBit(gpi3)+ "  input4="+invertBit(gpi4));
	    		        }
	    	            ArrayList<GPIStateEntity> entities = new ArrayList<>();
	    	            GPIStateEntity gpiStateEntity1 = new GPIStateEntity("GPI1", invertBit(gpi1));
	    	            GPIStateEntity gpiStateEntity2 = new GPIStateEntity("GPI2", invertBit(gpi2));
	    	            GPIStateEntity gpiStateEntity3 = new GPIStateEntity("GPI3", invertBit(gpi3));
	    	            GPIStateEntity gpiStateEntity4 = new GPIStateEntity("GPI4", invertBit(gpi4));
	    	            entities.add(gpiStateEntity1);
	    	            entities.add(gpiStateEntity2);
	    	            entities.add(gpiStateEntity3);
	    	            entities.add(gpiStateEntity4);
	    	            gpioCallback.callback(entities);
	        		}
	        	}
    		}

			// The last state is updated for every non-null frame, even when there is no callback
			// or the success bit is 0. The identifier is taken from payload[0] only when the
			// object is first created.
			if(lastGpioState != null){
				lastGpioState.setData(cf.payload);
				lastGpioState.setRawData(cf.rawData);
			} else{
				lastGpioState = new com.rscja.deviceapi.entity.GpioStateData();
				lastGpioState.setIdentifier(cf.payload[0]);
				lastGpioState.setData(cf.payload);
				lastGpioState.setRawData(cf.rawData);
			}
    	}
	}
    
    // 输入口电平取反
    private int invertBit(int b){
    	// The gpi values passed here are only 0 or 1, so this swaps them; any other nonzero value
    	// would also give 0.
    	return b==0?1:0;
    }
}
