/*
 * Runs a transit-card deduction flow on a handheld reader through a native device API: it powers
 * up the contactless reader and the PSAM module, asks the device to charge a card, and turns the
 * raw response bytes into hex and decimal strings. Consume returns a parsed transaction record
 * that a caller can settle with cardConsumeConfirm, while getBalance and getPsamCardID read other
 * records from the same API. Optional file logging goes to a daily file whose path is handed to
 * the native charge call, and old daily files are pruned to the newest seven. init powers both
 * modules and free releases them, and both update the inherited power flag.
 */
package com.rscja.team.qcom.deviceapi;

import android.os.Environment;
import android.util.Log;

import com.rscja.deviceapi.PSAM;
import com.rscja.deviceapi.RFIDWithISO14443A;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.ICardWithBYL;
import com.rscja.team.qcom.DeviceConfiguration_qcom;
import com.rscja.utility.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BylCardImpl extends PowerDevice implements ICardWithBYL {
    private String logTag = StringUtility.tagPrefix + "CardWithBYL";
    private boolean debug = StringUtility.debugEnabled;
    private static BylCardImpl instance;
    /**
     * Gates every file write: writeLog, writeApiLog and deleteOldLogs return at once while it is
     * false, and Consume passes it to the device as 1 or 0.
     */
    private boolean logEnabled = false;    // 是否记录日志的标志
    String logDir = "/storage/sdcard0/byllog/";    // 日志文件保存的目录
    /**
     * Path of today's log file, set by writeLog and passed to the native charge call; it stays
     * empty until writeLog has run with logging on.
     */
    String logFilePath = "";
    public RFIDWithISO14443A rfid = RFIDWithISO14443A.getInstance();
    private PSAM psam = PSAM.getInstance();
    private DeviceConfiguration_qcom configuration = DeviceConfiguration_qcom.builderRFIDConfiguration();

    private BylCardImpl() throws ConfigurationException {
    }

    /**
     * Creates the instance lazily on first call; because the method itself is synchronized, the
     * inner locked re-check only repeats the null test.
     */
    public static synchronized BylCardImpl getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (BylCardImpl.class) {
                if (instance == null) {
                    instance = new BylCardImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 计算校验位
     */
    private String computeCheckDigit(String input) {
        String result = null;

        if (input == null || input.length() == 0) {
            return null;
        }

        int inputLenth = input.length();
        if (inputLenth < 8) {
            return null;
        }

        // Each character is parsed as one decimal digit, so any non-digit character throws
        // NumberFormatException.
        int[] num = new int[inputLenth];
        for (int i = 0; i < inputLenth; i++) {
            num[i] = Integer.parseInt(input.substring(i, i + 1), 10);
        }

        int sum = 0;
        // Weights the digits at indexes 0 to 9: even indexes count as they are, odd indexes are
        // doubled and a two-digit product is reduced to its digit sum. Example for 4523010000: the
        // plain digits 4,2,0,0,0 give 6, the doubled 5,3,1,0,0 give 1,6,2,0,0 for 9, the sum is
        // 15, so the check digit is (10 - 5) % 10 = 5.
        for (int i = 0; i < 10; i++) {
            int n = 0;
            if (i % 2 != 0) // 偶数位×2
            {
                n = num[i] * 2;
                if (n >= 10) // 结果为两位数时，各位和十位相加
                {
                    n = n / 10 + n % 10;
                }
            } else // 奇数位各位数
            {
                n = num[i];
            }
            sum = sum + n;
        }
        // The digit that brings the sum to a multiple of ten.
        result = "" + (10 - sum % 10) % 10;
        return result;
    }


    /**
     * Appends a blank-line separator and the current time to api_log.txt at the root of external
     * storage, creating the file with mode 0666 on first use; write failures are logged and
     * swallowed.
     */
    private void writeApiLog() {
        if (!logEnabled) {
            return;
        }


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());

        String logfilename_api = Environment.getExternalStorageDirectory() + File.separator + "api_log.txt";
        File loglog_api = new File(logfilename_api);
        if (!loglog_api.exists()) {
            try {
                loglog_api.createNewFile();
                //修改文件读写权限为666
                java.lang.Runtime.getRuntime().exec("chmod 0666 " + loglog_api);
            } catch (Exception e) {
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(loglog_api, true); //接着往后写入，否则为覆盖写入方式
            fos.write(("\r\n\r\n" + "==========" + date + "========>").getBytes());

            Log.i(logTag, "写入日志ok");

        } catch (Exception e) {
            Log.i(logTag, "写入日志异常");
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 扣款
     *
     * @return 成功时返回交易明细的字符串数组，最后一项为返回码；失败时返回只含错误信息的数组
     */
    @Override
    public String[] Consume(float amount) {
        // Timestamp as 14 decimal digits, handed to the device as hex text.
        String ctime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Amount in the nearest whole cent as 8 hex digits. Example: 1.5 gives 150, which is
        // "00000096".
        String amounts = String.format("%08x", Math.round(amount * 100));
        byte[] ctimes = new byte[8];
        for (int i = 0; i < 8; i++) {
            int start = i;
            int end = i + 1;
            ctimes[i] = Byte.parseByte(ctime.substring(start, end));
        }

        writeLog("\r\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // writeLog runs before the native call because it sets logFilePath, which the device
        // receives together with this 1/0 logging flag.
        int isWriteLog = logEnabled ? 1 : 0;
        writeApiLog();
        byte[] recv = getDeviceApi().CardConsume(
                StringUtility.hexString2Bytes(ctime),
                StringUtility.hexString2Chars(amounts), logFilePath, isWriteLog);

        // No response at all gives null, unlike a device error, which gives a one-element message
        // array.
        if (recv == null || recv.length == 0) {
            return null;
        }

        // Status 0 and status 1 both carry a full record; only status 0 is written to the log, and
        // the status goes back as the last array element so the caller can tell them apart.
        if (recv[0] == 0 || recv[0] == 1) {
            // Fields start at index 2, after the status byte and one skipped byte, with widths 7,
            // 6, 4, 8, 2, 2, 4, 4, 1, 4, 2, 1, 8, 1, 1, 1, so a complete record needs at least 58
            // bytes. Arrays.copyOfRange zero-pads a field that runs past the end, and throws once
            // a start index passes the end.
            int index = 2;
            int length = 7;
            byte[] bsCityCode = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 6;
            byte[] bsDealNum = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 4;
            byte[] bsTac = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 8;
            byte[] bsOldMoney = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            // 卡号取后4个字节
            byte[] bsNewMoney = Arrays.copyOfRange(bsOldMoney, bsOldMoney.length - 4, bsOldMoney.length);
            int[] number = toDigitArray("" + Long.parseLong(StringUtility.bytesHexString(bsNewMoney), 16));
            String strId = "";
            for (int i = 0; i < number.length; i++) {
                strId += String.format("%02d", number[i]);
            }

            length = 2;
            byte[] bsConsumeMoney = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 2;
            byte[] bsSerialNum = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 4;
            byte[] bsBalanceTime = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 4;
            byte[] bsPsamNum = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 1;
            byte[] bsPsamKey = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 4;
            byte[] bsMark = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 2;
            byte[] bsUnit = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 1;
            byte[] bsCardTypeCode = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 8;
            byte[] bsLimitVaildate = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 1;
            byte[] bsChiptype = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 1;
            byte[] bsDealFlag = Arrays.copyOfRange(recv, index, index + length);
            index += length;
            length = 1;
            byte[] bsCardVersion = Arrays.copyOfRange(recv, index, index + length);

            if (recv[0] == 0) {
                String time = StringUtility.bytesHexString(bsCityCode, bsCityCode.length);
                String pos = StringUtility.bytesHexString(bsDealNum);
                String psam = StringUtility.bytesHexString(bsTac);
                String card = StringUtility.bytesHexString(bsOldMoney);
                String cpu = StringUtility.bytesHexString(bsConsumeMoney);
                String city = StringUtility.bytesHexString(bsSerialNum);
                // These two 4-byte values are divided by 100 as floats, so 150 becomes 1.5.
                String old = StringUtility.byteArrayTolong(bsBalanceTime) / 100.0f + "";
                String consume = StringUtility.byteArrayTolong(bsPsamNum) / 100.0f + "";
                String type = StringUtility.bytesHexString(bsPsamKey);

                String hy = StringUtility.bytesHexString(bsUnit);
                String tac = StringUtility.bytesHexString(bsMark);
                String cardflag = StringUtility.bytesHexString(bsCardTypeCode);
                String valid_date = StringUtility.bytesHexString(bsLimitVaildate);
                String chiptype = StringUtility.bytesHexString(bsChiptype);
                String dealflag = StringUtility.bytesHexString(bsDealFlag);
                String cardVersion = StringUtility.bytesHexString(bsCardVersion);

                // The id is U, then the check digit, then the ten digits; for 4523010000 that
                // gives U54523010000.
                String strid2 = "U" + computeCheckDigit(strId) + strId;
                writeLog("\r\nCardWithBYL.java------>\r\nTime:" + time
                        + "\r\npos:" + pos + "\r\npsam:" + psam + "\r\ncard:" + card
                        + "\r\ncpu:" + cpu + "\r\ncity:" + city + "\r\nold:" + old
                        + "\r\nconsume:" + consume + "\r\ntype:" + type + "\r\ntac:"
                        + tac + "\r\nhy:" + hy + "\r\ncardflag:" + cardflag + "\r\nvalid_date:" + valid_date
                        + "\r\nchiptype:" + chiptype + "\r\ndealflag:" + dealflag + "\r\ncardversion:" + cardVersion
                        + "\r\nstrId:" + strid2 + "\r\n---------------------------------");
            }
            // Eighteen strings in parse order: the sixteen fields (two of them divided by 100),
            // the prefixed id, and the status.
            return new String[]{StringUtility.bytesHexString(bsCityCode, bsCityCode.length),
                            StringUtility.bytesHexString(bsDealNum),
                            StringUtility.bytesHexString(bsTac), StringUtility.bytesHexString(bsOldMoney),
                            StringUtility.bytesHexString(bsConsumeMoney), StringUtility.bytesHexString(bsSerialNum),
                            StringUtility.byteArrayTolong(bsBalanceTime) / 100.0f + "",
                            StringUtility.byteArrayTolong(bsPsamNum) / 100.0f + "",
                            StringUtility.bytesHexString(bsPsamKey), StringUtility.bytesHexString(bsMark),
                            StringUtility.bytesHexString(bsUnit), StringUtility.bytesHexString(bsCardTypeCode),
                            StringUtility.bytesHexString(bsLimitVaildate), StringUtility.bytesHexString(bsChiptype),
                            StringUtility.bytesHexString(bsDealFlag), StringUtility.bytesHexString(bsCardVersion), "U" + computeCheckDigit(strId) + strId, recv[0] + ""};
        } else {
            // Any other status is turned into a message through getMessage.
            return new String[]{getMessage(recv[0])};
        }
    }

    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.getInstance();
    }

    @Override
    public String cardConsumeConfirm(String time, String dealnum, String cardnum) {
        String rt = null;
        Log.i(logTag, "dealnum=" + dealnum);
        Log.i(logTag, "cardnum=" + cardnum);
        Log.i(logTag, "time=" + time);
        Log.i(logTag, "new dealnum=" + dealnum);


        // The timestamp, deal number and card number are hex strings; the logging loops below read
        // two chars of the deal number and eight of the card number, so shorter inputs throw
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = StringUtility.hexString2Bytes(time);
        char[] chars = StringUtility.hexString2Chars(dealnum);
        char[] chars2 = StringUtility.hexString2Chars(cardnum);
        for (int i = 0; i < bytes.length; i++) {
            Log.i(logTag, "ctime[" + i + "]=" + bytes[i]);
        }
        for (int i = 0; i < 2; i++) {
            Log.i(logTag, "dealnum2[" + i + "]=" + (int) chars[i]);
        }
        for (int i = 0; i < 8; i++) {
            Log.i(logTag, "cardnum2[" + i + "]=" + (int) chars2[i]);
        }
        byte[] recv;
        if (debug) Log.i(logTag, "cardConsumeConfirm");
        recv = getDeviceApi().CardConsumeConfirm(bytes, chars, chars2);
        if (recv == null || recv.length == 0) {
            return null;
        }
        // On success recv[1] holds the length of the returned data, which starts at index 2 and is
        // returned as hex; other statuses become a message.
        if (recv[0] == 0) {
            byte[] bsCard = new byte[recv[1]];
            for (int i = 0; i < recv[1]; i++) {
                bsCard[i] = recv[2 + i];
            }
            rt = StringUtility.bytesHexString(bsCard);
        } else {
            rt = getMessage(recv[0]);
        }
        return rt;
    }

    @Override
    public void cleanFaultCard() {
        getDeviceApi().CleanVar();
    }

    @Override
    public synchronized boolean free() {
        // The reader is released first and the power flag is cleared whatever the outcome; the
        // result reports only whether the PSAM release succeeded.
        rfid.free();
        setPowerOn(false);
        return psam.free();
    }

    @Override
    public String[] getBalance() {
        // Response layout: status byte, one byte read and not used, then a 4-byte balance in
        // cents, a 4-byte city code and a 4-byte card id.
        byte[] recv = getDeviceApi().CardBalance();
        if (recv == null || recv.length == 0) {
            return null;
        }

        // A nonzero status returns null rather than a message array.
        if (recv[0] != 0) {
            Log.e(logTag, "init() err:" + recv[0]);
            return null;
        }

        int iIndex = 1;
        byte bfst = recv[iIndex++];


        byte[] bsBalance = Arrays.copyOfRange(recv, iIndex, iIndex + 4);
        iIndex += 4;

        byte[] bsCityCode = Arrays.copyOfRange(recv, iIndex, iIndex + 4);
        iIndex += 4;
        byte[] bsCardId = Arrays.copyOfRange(recv, iIndex, iIndex + 4);

        // Formats with at least one integer digit and exactly two decimals, so 1234 cents gives
        // 12.34 and 5 cents gives 0.05.
        DecimalFormat df = new DecimalFormat("##0.00");


        return new String[]{df.format(StringUtility.byteArrayTolong(bsBalance) / 100.0f),
                StringUtility.bytesHexString(bsCityCode, bsCityCode.length),
                StringUtility.bytesHexString(bsCardId, bsCardId.length)

        };
    }

    @Override
    public String getMessage(int CarderrorCode) {
        String rt = null;
        // Groups device codes into customer messages, each ending with the code in parentheses;
        // any unlisted code gets the generic deduction-failed text, so the method never returns
        // null.
        switch (CarderrorCode) {
            case -55:
            case -211:
            case -212:
            case -213:
            case -214:
                rt = "不在有效期(" + CarderrorCode + ")";
                break;
            case -34:
            case -94:
            case -72:
            case -22:
            case -71:
            case -84:
            case -30:
            case -105:
                rt = "无效卡(" + CarderrorCode + ")";
                break;
            case -70:
            case -50:
                rt = "余额不足(" + CarderrorCode + ")";
                break;
            case -66:
                rt = "请重刷故障卡(" + CarderrorCode + ")";
                break;
            case -62:
                rt = "扣款失败，再刷一次(" + CarderrorCode + ")";
                break;
            case -61:
                rt = "扣款失败，再刷一次(" + CarderrorCode + ")";
                break;
            case -96:
            case -85:
            case -98:
            case -80:
            case -45:
            case -33:
            case -31:
            case -7:
            case -5:
            case -3:
                rt = "请重新刷卡(" + CarderrorCode + ")";
                break;
            case -63:
            case -65:
                rt = "扣款失败，联系公共交通卡客服(" + CarderrorCode + ")";
                break;
            case -23:
                rt = "公交卡不能使用(" + CarderrorCode + ")";
                break;
            default:
                rt = "扣款失败(" + CarderrorCode + ")";
                break;
        }
        return rt;
    }


    @Override
    public String getPsamCardID() {

        byte[] recv = getDeviceApi().getPsamId();
        if (recv == null || recv.length == 0) {
            return null;
        }

        if (recv[0] != 0) {
            Log.e(logTag, "getPsamCardID() err:" + recv[0]);
            return null;
        }

        // The id is taken from the 7 bytes after the status and one skipped byte, and formatted
        // with a length one below the seven copied.
        int iIndex = 2;
        byte[] bs = Arrays.copyOfRange(recv, iIndex, iIndex + 7);

        return StringUtility.bytesHexString(bs, bs.length - 1);
    }


    @Override
    public synchronized boolean init() {
        Log.i(logTag, "rfid init()");
        // The PSAM starts only if the reader starts, and the power flag records the combined
        // result, so it is true only when both started.
        boolean flag = rfid.init();
        Log.i(logTag, "rfid init():" + flag);
        if (flag) {
            Log.i(logTag, "psam init()");
            flag = psam.init();
            Log.i(logTag, "psam init():" + flag);
        }
        setPowerOn(flag);
        return flag;
    }



    private String incrementHex(String hexStr) {
        // Reads the first four hex characters as a 16-bit big-endian value, adds one and writes it
        // back as four uppercase hex digits; 00FF becomes 0100, and FFFF wraps to 0000 because
        // only the low 16 bits are kept.
        int iNum = Integer.parseInt(hexStr.substring(0, 2), 16);
        iNum = iNum * 256;
        iNum += Integer.parseInt(hexStr.substring(2, 4), 16);

        iNum++;
        byte dest[] = new byte[2];
        dest[0] = (byte) ((iNum & 0xff00) >> 8);
        dest[1] = (byte) (iNum & 0xff);
        String destIncrement = bytesToHex(dest, 2);
        return destIncrement;
    }

    private int[] toDigitArray(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }

        // Left-pads to ten characters, enough for any 4-byte unsigned value (at most 4294967295);
        // longer input is left unchanged.
        for(int i = 10 - input.length(); i > 0; i--){
            input = "0" + input;
        }

        int[] outputs = new int[input.length() / 2];
        int iIndex = 0;
        // Pairs are stored from the end of the array backwards, so 0000012345 becomes {45, 23, 1,
        // 0, 0}.
        for (int i = 0; i < input.length() / 2; i++) {
            outputs[outputs.length - 1 - i] = Integer.parseInt(input.substring(
                    iIndex, iIndex + 2), 10);
            iIndex += 2;
        }

        return outputs;
    }


    public static String bytesToHex(byte[] bytes, int len) {
        String result = "";
        try {
            // An exception, such as len exceeding the array length, is printed and the hex built
            // so far is returned.
            for (int i = 0; i < len; i++) {
                result += byteToHex(bytes[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static String byteToHex(byte bValue) {
        String doCurHexString = "";
        try {
            // Masking yields the unsigned value 0 to 255, so after padding and upper-casing -1
            // becomes FF and 10 becomes 0A.
            int iValueNew = bValue & 0x000000ff;
            String szValue = Integer.toHexString(iValueNew);
            if (szValue.length() == 1) {
                szValue = "0" + szValue;
            }
            doCurHexString += szValue.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doCurHexString;
    }

    /**
     * 设置是否记录日志（当前不生效）
     *
     * @param isLog
     */
    public void setLogEnabled(boolean isLog) {
    }

    /**
     * 记录日志到文件中，用于调试
     * 日志文件按yyyyMMdd命名，每天生成一个日志文件
     *
     * @param messaage 需要记录的日志
     */
    private void writeLog(String messaage) {
        // Does nothing unless logging is on; otherwise it creates the log directory if needed.
        if (!logEnabled) {
            return;
        }
        Log.i(logTag, "writeLog data=" + messaage);

        // 创建目录
        File dirFile = new File(logDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // 获取当天日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String sysDate = sdf.format(new Date());

        // One file per day, named yyyyMMdd.txt; the path is kept in logFilePath for the next
        // Consume call.
        logFilePath = logDir + sysDate + ".txt"; // 当天日志文件名
        File loglog = new File(logFilePath);
        if (!loglog.exists()) {
            try {
                // A new file is made readable and writable by all through chmod 0666; failures
                // here are ignored.
                loglog.createNewFile();
                //修改文件读写权限为666
                java.lang.Runtime.getRuntime().exec("chmod 0666 " + loglog);
            } catch (Exception e) {
            }
        }

        FileOutputStream fos = null;
        try {
            // An empty message writes nothing, but old files are still pruned afterwards.
            if (!messaage.isEmpty()) {
                fos = new FileOutputStream(loglog, true);
                fos.write(messaage.getBytes());


                Log.i(logTag, "写入日志ok");
            }

        } catch (Exception e) {
            Log.i(logTag, "写入日志异常");
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        // Pruning runs after every write attempt.
        deleteOldLogs();
    }

    /**
     * 删除旧的日志文件，保留最新的7天
     */
    private void deleteOldLogs() {
        if (!logEnabled) {
            return;
        }

        // Keeps the seven newest files; with nine files present, nine minus seven means the two
        // oldest are deleted.
        int fileNum = 7;    // 保留的天数
        try {
            File file = new File(logDir);
            if (file.exists()) {
                // If the listing returns null, the resulting exception is caught below and nothing
                // is deleted.
                File[] files = file.listFiles();
                int fileCount = files.length;

                if (fileCount > fileNum) {

                    // 按文件名（也就是按创建时间）排序
                    HashMap<Integer, File> fileMap = new HashMap<Integer, File>();
                    for (int i = 0; i < files.length; i++) {
                        String filepath = files[i].getName();
                        // Names are parsed as yyyyMMdd integers; a name without a dot or with
                        // non-digits before it throws, and the catch skips the whole prune.
                        int date = Integer.parseInt(filepath.substring(0, filepath.indexOf(".")));
                        fileMap.put(date, files[i]);
                    }
                    ArrayList<HashMap.Entry<Integer, File>> fileArray =
                            new ArrayList<HashMap.Entry<Integer, File>>(fileMap.entrySet());
                    // Files are ordered by path; within one directory and with equal-length digit
                    // names this matches date order, oldest first.
                    Collections.sort(fileArray, new Comparator<HashMap.Entry<Integer, File>>() {
                        @Override
                        public int compare(HashMap.Entry<Integer, File> arg1, HashMap.Entry<Integer, File> arg2) {
                            return arg1.getValue().compareTo(arg2.getValue());
                        }
                    });

                    // 删除旧文件
                    int delCount = fileCount - fileNum;
                    // Deletes from the oldest until delCount reaches zero.
                    for (Map.Entry<Integer, File> entry : fileArray) {
                        entry.getValue().delete();
                        if (--delCount <= 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged only when debug output is enabled.
            if (debug) Log.e(logTag, "deleteFile   Exceptione");
        }
    }

}
