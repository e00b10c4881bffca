/*
 * Exposes tag read, write and configuration calls through one shared instance that forwards each
 * call to a backend chosen from the device team. Only team 2 gets a backend, LfQcom. Unlike the
 * two readers above, it keeps the delegate only in its own static field and registers it with no
 * base class. All forwarders except isPowerOn are synchronized on the singleton, so calls from
 * different threads reach the backend one at a time.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.entity.AnimalEntity;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IRFIDWithLF;
import com.rscja.team.qcom.deviceapi.LfQcom;

public class RFIDWithLF implements IRFIDWithLF {

    private RFIDWithLF() throws ConfigurationException {
        if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
            irfidWithLF = LfQcom.getInstance();
        } else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
            // no implementation for this team
        }
    }

    private static IRFIDWithLF irfidWithLF;
    /**
     * single instance.
     */
    private static RFIDWithLF single ;

    public static synchronized RFIDWithLF getInstance() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithLF.class) {
                if (single == null) {
                    // The constructor is private, so this line is the only place an instance is
                    // created.
                    single = new RFIDWithLF();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized String EM125k_ReadHitag1() {
        return irfidWithLF.EM125k_ReadHitag1();
    }

    @Override
    public synchronized int configFDXTag(char[] identifyData, char[] animalData) {
        return irfidWithLF.configFDXTag(identifyData, animalData);
    }

    @Override
    public synchronized boolean free() {
        return irfidWithLF.free();
    }

    @Override
    public synchronized String getHardwareVersion() {
        return irfidWithLF.getHardwareVersion();
    }

    @Override
    public synchronized String getUIDWith4450Card() {
        return irfidWithLF.getUIDWith4450Card();
    }

    @Override
    public synchronized int getUIDWithHID() {
        return irfidWithLF.getUIDWithHID();
    }

    @Override
    public synchronized String getUIDWithHitagS() {
        return irfidWithLF.getUIDWithHitagS();
    }

    /**
     * init and free are passed straight to the backend, and their boolean results come back
     * unchanged.
     */
    @Override
    public synchronized boolean init() {
        return irfidWithLF.init();
    }

    @Override
    public synchronized boolean initWithNeedleTag() {
        return irfidWithLF.initWithNeedleTag();
    }

    /**
     * isPowerOn is the one forwarder without synchronized, so it does not wait while another
     * thread holds the lock in a timed call such as readAnimalTags.
     */
    @Override
    public boolean isPowerOn(){
        return irfidWithLF.isPowerOn();
    }

    /**
     * The timeout is passed through unchanged, so its unit and range are whatever the backend
     * accepts.
     */
    @Override
    public synchronized AnimalEntity readAnimalTags(int timeout) {
        return irfidWithLF.readAnimalTags(timeout);
    }

    @Override
    public synchronized String readDataWith4305Card(int password) {
        return irfidWithLF.readDataWith4305Card(password);
    }

    @Override
    public synchronized String readDataWithHitagS(int password) {
        return irfidWithLF.readDataWithHitagS(password);
    }

    @Override
    public synchronized String readDataWithIDCard(int timeout) {
        return irfidWithLF.readDataWithIDCard(timeout);
    }

    @Override
    public synchronized String readWithNeedleTag() {
        return irfidWithLF.readWithNeedleTag();
    }

    @Override
    public synchronized boolean writeDataWith4305Card(int password, String samData) {
        return irfidWithLF.writeDataWith4305Card(password, samData);
    }

    @Override
    public synchronized boolean writeDataWithHitagS(int password, String data) {
        return irfidWithLF.writeDataWithHitagS(password, data);
    }


}
