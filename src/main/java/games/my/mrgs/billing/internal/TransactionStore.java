/*
 * Keeps a list of (transaction, userId) pairs across restarts by writing it as encrypted JSON to
 * transactions.dat under MRGSFileManager's pastboard path. The list is loaded in the constructor
 * and reloaded in hasTransaction when it is empty. addTransaction appends under a lock and
 * rewrites the whole file each time.
 */
package games.my.mrgs.billing.internal;

import games.my.mrgs.Clock;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.StringCipher;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.Charset;

@Deprecated
public final class TransactionStore {

	private final Object lock = new Object();
	private MRGSList transactions;

	public TransactionStore() {
		Optional<MRGSList> list = loadTransactions();
		transactions = list.isPresent() ? list.get() : new MRGSList();
	}

	/**
	 * Null or empty lists are never written, so an existing file is never replaced by an empty
	 * list. The JSON is UTF-8 encoded and encrypted with the key from StringCipher.decode.
	 */
	public void saveTransactions(MRGSList transactions) {
		MRGSLog.function();
		if (transactions == null || transactions.size() == 0) {
			return;
		}
		String jsonStr = MRGSJson.stringWithList(transactions);
		byte[] encryptedData = Clock.encrypt(jsonStr.getBytes(Charset.forName("utf-8")), StringCipher.decode(StringCipher.KEY).getBytes());
		MRGSFileManager.writeFile(encryptedData, getFilePath());
	}

	/**
	 * Returns empty when the file is missing or decryption yields null; otherwise returns whatever
	 * MRGSJson parses.
	 */
	public Optional<MRGSList> loadTransactions() {
		MRGSLog.function();

		byte[] fileData = MRGSFileManager.readFile(getFilePath());
		if (fileData == null) {
			return Optional.empty();
		}

		byte[] decryptedData = Clock.decrypt(fileData, StringCipher.decode(StringCipher.KEY).getBytes());
		if (decryptedData == null) {
			MRGSLog.error("loadSkuDeveloperPayload can not decode payload");
			return Optional.empty();
		}

		return Optional.ofNullable(MRGSJson.listWithString(new String(decryptedData, Charset.forName("utf-8"))));
	}

	/**
	 * Null or empty ids answer false without touching the list. Matching uses MRGSList.contains on
	 * a map holding the same two entries.
	 */
	public boolean hasTransaction(String transactionId, String userId) {
		if (!MRGSStringUtils.isEmpty(transactionId) && !MRGSStringUtils.isEmpty(userId)) {
			synchronized (lock) {
				if (transactions == null || transactions.size() == 0) {
					Optional<MRGSList> list = loadTransactions();
					transactions = list.isPresent() ? list.get() : new MRGSList();
				}

				MRGSMap searchData = new MRGSMap();
				searchData.addObject("transaction", transactionId);
				searchData.addObject("userId", userId);

				return transactions.contains(searchData);
			}
		}
		return false;
	}

	public void addTransaction(String transactionId, String userId) {
		MRGSLog.function();

		if (MRGSStringUtils.isEmpty(transactionId)) {
			return;
		}

		synchronized (lock) {
			MRGSMap transaction = new MRGSMap();
			transaction.addObject("transaction", transactionId);
			transaction.addObject("userId", userId);

			transactions.add(transaction);
			saveTransactions(transactions);
		}
	}

	public String getFilePath() {
		return MRGSFileManager.getPastboardPath() + "transactions.dat";
	}

}
