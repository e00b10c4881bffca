/*
 * Scans antennas one at a time and reports the distinct tags each one sees. scanAntennas first
 * saves the antenna states reported by getANT and sends a list that disables ANT1 to ANT16. It
 * then walks the first anmtennaCount saved entries. For each one named ANT1 to ANT8 it enables
 * that antenna, clears the socket tag queue, and starts inventory through startInventory2. It
 * polls readTagFromBuffer for perAntennaScanMs, stops with stopInventoryCommand, drains late
 * reads, halts the socket inventory and stores an AntennaInfo. Finally it writes the saved states
 * back with setANT.
 */
package com.rscja.custom;

import android.os.SystemClock;
import android.util.Log;

import com.rscja.deviceapi.entity.AntennaState;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.enums.AntennaEnum;
import com.rscja.team.qcom.deviceapi.QcomUhfProtocolParser;
import com.rscja.team.qcom.deviceapi.UhfNetworkReader;
import com.rscja.utility.TagListUtility;

import java.util.ArrayList;
import java.util.List;

public class AntennaScanner extends UhfNetworkReader {
    /**
     * Shared parser singleton, used here only to frame the two-byte start command that
     * startInventory2 sends.
     */
    QcomUhfProtocolParser manager = QcomUhfProtocolParser.getInstance();

    /**
     * Returns false without sending anything when power is off, and false when the socket send
     * fails. Otherwise the outcome depends on commandCodec.parseStartInventoryTagData(null). Only
     * on success is socketManager.startInventory() called, so the socket starts collecting tags
     * only after the reader accepted the command.
     */
    private boolean startInventory2() {
        if (!isPowerOn())
            return false;
        byte[] cmd = this.manager.buildTwoByteSendData(new byte[]{-18, -18});
        if (!socketManager.sendCommand(cmd))
            return false;
        boolean result = commandCodec.parseStartInventoryTagData(null);
        if (result)
            socketManager.startInventory();
        return result;
    }

    /**
     * Writes the stop bytes raw and does not wait for or parse a reply, so it returns true
     * whatever the reader does. Tags the reader already sent can still arrive afterwards, which is
     * why scanAntennas keeps draining the buffer after calling this.
     */
    private synchronized boolean stopInventoryCommand() {

        byte[] cmd = commandCodec.getStopInventorySendData();
        socketManager.writeRaw(cmd);
        return true;
    }

    /**
     * perAntennaScanMs is the polling time given to each visited antenna. anmtennaCount is how
     * many leading entries of the getANT list are visited. Each call opens and closes inventory
     * once per antenna named ANT1 to ANT8, so with 4 antennas and 1000 ms the call takes at least
     * about 4 s.
     */
    public List<AntennaInfo> scanAntennas(int perAntennaScanMs, int anmtennaCount) {
        long totalStart = SystemClock.elapsedRealtime();
        List<AntennaInfo> antennaInfoList = new ArrayList<>();
        AntennaEnum ant = AntennaEnum.ANT1;
        ant.toString();
        // The snapshot is taken before any antenna is changed, because it is both the list of
        // antennas to visit and the state written back at the end.
        List<AntennaState> allant = getANT();
        Log.e("TAG", "allAnt： " + allant.size());
        // 先关闭所有天线
        ArrayList<AntennaState> setAnts = new ArrayList<>();
        setAnts.add(new AntennaState(AntennaEnum.ANT1, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT2, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT3, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT4, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT5, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT6, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT7, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT8, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT9, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT10, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT11, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT12, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT13, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT14, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT15, false));
        setAnts.add(new AntennaState(AntennaEnum.ANT16, false));
        // Sends all sixteen antennas as disabled before any single antenna is enabled inside the
        // loop.
        setANT(setAnts);
        long end = SystemClock.elapsedRealtime() - totalStart;
        Log.e("AntCheck", "关闭天线所用时间： " + end);

        // Reused one-entry request list; it is cleared after each setANT call so the next antenna
        // starts from an empty list.
        ArrayList<AntennaState> enableAnt = new ArrayList<>();

        // antIndex is incremented at the top of the loop, before any skip, so a skipped antenna
        // still advances the loop and cannot repeat forever.
        int antIndex = 0;
        while (antIndex < anmtennaCount) {
            antIndex++;
            Log.e("AntCheck", "开启第" + antIndex + "次for循环");
            long start2 = SystemClock.elapsedRealtime();
            long start3 = SystemClock.elapsedRealtime();

            AntennaInfo antennaInfo = new AntennaInfo();
            // 只开启当前天线，ANT1~ANT8 以外的天线跳过
            AntennaState antennaState = allant.get(antIndex - 1);
            String toString;

            // Each branch sends a single enabled entry for the matched antenna, and keeps that
            // antenna's name as the label for its AntennaInfo.
            if (antennaState.getAntennaName().equals(AntennaEnum.ANT1)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT1, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT1.toString();

            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT2)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT2, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT2.toString();


            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT3)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT3, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT3.toString();

            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT4)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT4, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT4.toString();

            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT5)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT5, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT5.toString();


            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT6)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT6, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT6.toString();

            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT7)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT7, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT7.toString();

            } else if (antennaState.getAntennaName().equals(AntennaEnum.ANT8)) {
                enableAnt.add(new AntennaState(AntennaEnum.ANT8, true));
                setANT(enableAnt);
                enableAnt.clear();
                toString = AntennaEnum.ANT8.toString();


            } else {
                // Names other than ANT1 to ANT8 produce no AntennaInfo. The returned list can
                // therefore be shorter than anmtennaCount.
                continue;
            }


            // Discards queued tags before this antenna's inventory starts, so they are not counted
            // for it.
            socketManager.tagQueue.clear();
            long start5 = SystemClock.elapsedRealtime();
            startInventory2();
            long end2 = SystemClock.elapsedRealtime();
            Log.e("AntCheck", "已设置天线：" + toString + " 并开启盘点");
            long r2 = end2 - start5;
            Log.e("AntCheck", "for循环第" + antIndex + "次startInventoryTag2()消耗时间 " + r2);


            long start = SystemClock.elapsedRealtime();
            List<UHFTAGInfo> antTagList = new ArrayList<>();
            List<String> antEpcList = new ArrayList<>();
            // Polls until perAntennaScanMs has elapsed since start. When the buffer is empty it
            // sleeps 5 ms instead of spinning. The deadline is checked only at the top, so a read
            // in progress can run a little past it.
            while (true) {
                if (SystemClock.elapsedRealtime() - start > perAntennaScanMs)
                    break;
                UHFTAGInfo uhftagInfo = readTagFromBuffer();
                if (uhftagInfo != null) {
                    boolean[] exist = new boolean[1];
                    // getInsertIndex sets exist[0] when an equal tag is already in the list.
                    // Otherwise it returns the slot where the new tag goes, so antTagList holds
                    // each tag once, in the order the utility keeps.
                    int index = TagListUtility.getInsertIndex(antTagList, uhftagInfo, exist);
                    if (!exist[0])
                        antTagList.add(index, uhftagInfo);
                } else
                    SystemClock.sleep(5L);
            }

            long start1 = SystemClock.elapsedRealtime();
            stopInventoryCommand();
            long s = SystemClock.elapsedRealtime();
            Log.e("AntCheck", "第一次调用停止stopInventory2（）");
            //对stopInventory2()进行计时
            Log.e("AntCheck", "for循环第" + antIndex + "次" + "stopInventory()消耗时间 " + (s - start1));


            // The drain ends at whichever comes first: 300 ms after the stop, or 10 null reads in
            // a row. Every tag read resets the null counter. The tenth null breaks before
            // sleeping, so with no late data the drain takes about 9 × 5 ms = 45 ms.
            long start7 = SystemClock.elapsedRealtime();
            long end7 = 0;
            int i1 = 0;
            while (true) {
                // 停止盘点后最多 300ms 内继续读取接收缓存中剩余的数据
                if (SystemClock.elapsedRealtime() - start7 > 300) {
                    break;
                }

                UHFTAGInfo uhftagInfo = readTagFromBuffer();
                if (uhftagInfo != null) {

                    boolean[] exist = new boolean[1];
                    int index = TagListUtility.getInsertIndex(antTagList, uhftagInfo, exist);
                    if (!exist[0])
                        antTagList.add(index, uhftagInfo);
                    Log.e("AntCheck", "缓存数据-----" + "  epc:" + uhftagInfo.getEPC() + " ant:" + uhftagInfo.getAnt());
                    // Time of the last drained tag, used only for the log below; it stays 0 when
                    // no tag was drained.
                    end7 = SystemClock.elapsedRealtime();
                    i1 = 0;
                } else {
                    // 连续10次没有数据则认为缓存已读完，跳出循环
                    i1++;
                    Log.e("AntCheck", "盘点到空数据：" + i1);
                    if (i1 == 10) {
                        break;
                    }
                    SystemClock.sleep(5);
                }
                long end6 = SystemClock.elapsedRealtime();
                long i = end6 - end7;
                Log.e("AntCheck", "接收缓冲数据时间：" + i);
            }

            // Called only after the drain, so tags that arrive late are still read into this
            // antenna's list before the socket inventory ends.
            socketManager.haltInventory();

            // The list built in the loops is stored as is, and tagCount is its size after both
            // polling and drain.
            antennaInfo.setTags(antTagList);
            antennaInfo.setAntName(toString);
            antennaInfo.setTagCount(antTagList.size());
            antennaInfoList.add(antennaInfo);
        }
        long start7 = SystemClock.elapsedRealtime();
        // Writes back the states saved at the start, including the enabled flags of antennas that
        // were skipped or not visited.
        setANT(allant);
        long l = SystemClock.elapsedRealtime() - start7;
        Log.e("AntCheck", "将天线还原到之前的状态耗时：" + l);
        Log.e("AntCheck", "antInfoList.size()：" + antennaInfoList.size());
        long totalEnd = SystemClock.elapsedRealtime() - totalStart;
        Log.e("AntCheck", "整个函数调用时间：" + totalEnd);
        return antennaInfoList;
    }

    /**
     * Per-antenna result; it is an inner (non-static) class, so instances are created from an
     * AntennaScanner instance.
     */
    public class AntennaInfo {
        String antName;
        int tagCount;
        List<UHFTAGInfo> tags;

        public void setTags(List<UHFTAGInfo> tags2) {
            this.tags = tags2;
        }

        public int getTagCount() {
            return tagCount;
        }

        public List<UHFTAGInfo> getTags() {
            return this.tags;
        }

        public String getAntName() {
            return this.antName;
        }


        public void setAntName(String antName2) {

            this.antName = antName2;
        }

        public void setTagCount(int tagCount2) {
            this.tagCount = tagCount2;
        }
    }
}
