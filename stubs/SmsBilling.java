import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the operator's SMS billing service, which can't be had here: no message is sent
 * and nothing is charged. Every call answers unpaid (false); only a test's own call to answerPaid
 * makes the calls answer paid.
 */
public class SmsBilling {
    private static boolean paid = false;

    static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static boolean payByMidlet(MIDlet midlet, int a, int b, int c, String channelId, int typeCode) {
        return paid;
    }

    public static boolean payByChannel(int appId, String channelId, int productCode, int subCode, int tid) {
        return paid;
    }

    public static boolean sendReportSms(String text, String serviceKey) {
        return paid;
    }

    public static boolean sendSms(String text, String number) {
        return paid;
    }

    public static boolean payBySmsCode(String code, String number, int appId, String channelId, int productCode, int subCode, int tid) {
        return paid;
    }

    public static boolean payByServiceCode(String code, String number, int appId, String channelId, int productCode, int subCode, int tid, String extra) {
        return paid;
    }
}
