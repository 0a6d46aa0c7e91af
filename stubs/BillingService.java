/*
 * Stand-in for the operator's billing service (SMS/IAP payment), which cannot be reached here.
 * It always answers unpaid; only a test may make it answer paid, through answerPaid.
 */
public class BillingService {
	private static boolean paid = false;

	public static boolean pay(int point) {
		System.out.println("billing point " + point + (paid ? ": paid" : ": unpaid"));
		return paid;
	}

	/** For tests only. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}
