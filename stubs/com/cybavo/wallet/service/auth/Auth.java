package com.cybavo.wallet.service.auth;

import com.cybavo.wallet.service.api.Callback;
import com.cybavo.wallet.service.auth.results.GetRestoreQuestionsResult;
import com.cybavo.wallet.service.auth.results.GetUserStateResult;
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult;
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult;
import com.cybavo.wallet.service.auth.results.VerifyRestoreQuestionsResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. Holds the user's PIN (as a hash) and backup
 * challenge; results are delivered on the caller's thread, failures as "(code) text" messages.
 */
public final class Auth {
    private static Auth instance;
    private byte[] pinHash;
    private final Map<String, byte[]> answers = new LinkedHashMap<>();

    public static synchronized Auth getInstance() {
        if (instance == null) instance = new Auth();
        return instance;
    }

    public void getUserState(Callback<GetUserStateResult> callback) {
        UserState state;
        synchronized (this) {
            state = new UserState(pinHash != null, !answers.isEmpty());
        }
        callback.onResult(new GetUserStateResult(state));
    }

    public void setupPinCode(String pinSecret, Callback<SetupPinCodeResult> callback) {
        synchronized (this) {
            pinHash = hash(pinSecret);
        }
        callback.onResult(new SetupPinCodeResult());
    }

    public void setupBackupChallenge(String pinSecret, BackupChallenge[] challenges,
                                     Callback<SetupBackupChallengeResult> callback) {
        Throwable error = checkPin(pinSecret);
        if (error == null && challenges.length == 0) error = new IllegalArgumentException("(301) No questions given");
        if (error != null) {
            callback.onError(error);
            return;
        }
        synchronized (this) {
            answers.clear();
            for (BackupChallenge c : challenges) answers.put(c.question, hash(normalize(c.answer)));
        }
        callback.onResult(new SetupBackupChallengeResult());
    }

    public void getRestoreQuestions(Callback<GetRestoreQuestionsResult> callback) {
        List<String> questions;
        synchronized (this) {
            questions = new ArrayList<>(answers.keySet());
        }
        if (questions.isEmpty()) callback.onError(new IllegalStateException("(302) No backup challenge set"));
        else callback.onResult(new GetRestoreQuestionsResult(questions));
    }

    public void verifyRestoreQuestions(BackupChallenge[] challenges, Callback<VerifyRestoreQuestionsResult> callback) {
        Throwable error = checkAnswers(challenges);
        if (error != null) callback.onError(error);
        else callback.onResult(new VerifyRestoreQuestionsResult());
    }

    /**
     * Sets a new PIN once every question is answered right.
     */
    public void restorePinCode(String pinSecret, BackupChallenge[] challenges, Callback<SetupPinCodeResult> callback) {
        Throwable error = checkAnswers(challenges);
        if (error != null) {
            callback.onError(error);
            return;
        }
        setupPinCode(pinSecret, callback);
    }

    /**
     * Null when the PIN is the user's, else the failure to report.
     */
    public synchronized Throwable checkPin(String pinSecret) {
        if (pinHash == null) return new IllegalStateException("(134) PIN code not set");
        if (!MessageDigest.isEqual(pinHash, hash(pinSecret))) return new IllegalArgumentException("(135) Incorrect PIN");
        return null;
    }

    private synchronized Throwable checkAnswers(BackupChallenge[] challenges) {
        if (answers.isEmpty()) return new IllegalStateException("(302) No backup challenge set");
        Map<String, byte[]> given = new LinkedHashMap<>();
        for (BackupChallenge c : challenges) given.put(c.question, hash(normalize(c.answer)));
        for (Map.Entry<String, byte[]> e : answers.entrySet()) {
            byte[] answer = given.get(e.getKey());
            if (answer == null || !MessageDigest.isEqual(answer, e.getValue())) {
                return new IllegalArgumentException("(303) Incorrect answers");
            }
        }
        return null;
    }

    private static String normalize(String answer) {
        return answer == null ? "" : answer.trim().toLowerCase();
    }

    public static byte[] hash(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
