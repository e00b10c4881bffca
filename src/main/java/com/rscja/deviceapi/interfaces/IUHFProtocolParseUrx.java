package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AntennaConnectState;
import com.rscja.deviceapi.entity.ReaderIPEntity;
import java.util.List;

/**
 * The frames of the URx fixed readers: antennas, network address, work mode, trigger, IO, beep and reset.
 */
public interface IUHFProtocolParseUrx extends IUHFProtocolParse {
    /**
     * Declares the frame builders and parsers for URx fixed-reader commands. They come in halves
     * matched by name. A method ending in SendData returns the bytes of a command. The parse
     * method for the same command turns the reply bytes into a boolean, an int, an int or byte
     * array, a ReaderIPEntity or a list. The interface has no send or receive call of its own, so
     * moving the bytes is left to whoever implements or calls it.
     */
    boolean parseSetReaderIpData(byte[] data);
    byte[] getReaderIpSendData();
    byte[] getSetSoftResetSendData();
    boolean parseSetSoftResetData(byte[] data);
    boolean parseSetAntData(byte[] data);
    /**
     * The antenna reply is returned as raw bytes, not as a list, unlike
     * parseGetAntennaConnectStateReceiveData.
     */
    byte[] parseGetAntData(byte[] data);
    ReaderIPEntity parseGetReaderIpData(byte[] data);
    byte[] setReaderIpSendData(ReaderIPEntity entity);
    /**
     * The antenna argument is a char, while setAntWorkTimeSendData and getAntWorkTimeSendData take
     * a byte.
     */
    byte[] setAntSendData(char Ant, byte[] data);
    byte[] getAntSendData();
    byte[] getWorkModeSendData();
    int parseGetWorkModeReceiveData(byte[] data);
    byte[] setWorkModeSendData(int workMode);
    boolean parseSetWorkModeReceiveData(byte[] data);
    byte[] getTriggerWorkModeParaSendData();
    int[] parseGetTriggerWorkModeParaReceiveData(byte[] data);
    /**
     * Builds the trigger frame from four ints. parseGetTriggerWorkModeParaReceiveData returns the
     * decoded values as an int array.
     */
    byte[] setTriggerWorkModeParaSendData(int workMode, int triggerInterval, int triggerLong, int action);
    boolean parseSetTriggerWorkModeParaReceiveData(byte[] data);
    /**
     * Builds the IO frame from three separate port bytes. parseGetIOControlReceiveData returns the
     * reply as a byte array.
     */
    byte[] setIOControlSendData(byte port0, byte port1, byte port2);
    byte[] getIOControlSendData();
    byte[] parseGetIOControlReceiveData(byte[] data);
    boolean parseSetIOControlReceiveData(byte[] data);
    byte[] setAntWorkTimeSendData(byte ant, int time);
    byte[] getAntWorkTimeSendData(byte ant);
    int parseGetAntWorkTimeReceiveData(byte[] data);
    boolean parseSetAntWorkTimeReceiveData(byte[] data);
    byte[] getReaderBeepStatusSendData();
    int parseGetReaderBeepStatusData(byte[] data);
    byte[] getAntennaConnectStateSendData();
    List<AntennaConnectState> parseGetAntennaConnectStateReceiveData(byte[] data);
    /**
     * The destination address uses the same ReaderIPEntity type as the reader's own address, but
     * through its own build and parse methods.
     */
    byte[] getReaderDestIpSendData();
    byte[] setReaderDestIpSendData(ReaderIPEntity entity);
    boolean parseSetReaderDestIpData(byte[] data);
    ReaderIPEntity parseGetReaderDestIpData(byte[] data);
}
