// Stand-in for Firebase Auth (com.google.firebase.auth), written for this project: an in-memory sign-in service (no network).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts live in memory for the whole process (keyed by the email, ignoring case).
 * createUserWithEmailAndPassword adds an account and signs it in, or fails
 * (ERROR_EMAIL_ALREADY_IN_USE) if the email has one; signInWithEmailAndPassword fails with
 * ERROR_USER_NOT_FOUND or ERROR_WRONG_PASSWORD; signInWithCredential takes a Google ID token (a JWT
 * whose payload carries "email" and optionally "name"), adds a password-less account if needed and
 * signs it in, or fails with ERROR_INVALID_CREDENTIAL. Empty emails or passwords fail with
 * ERROR_INVALID_EMAIL / ERROR_WRONG_PASSWORD. Failures are {@link FirebaseAuthException}s. Every
 * Task is complete when returned; its listeners run on the main looper, as with the real service.
 */
public class FirebaseAuth {

    private static final class Account {
        final String email;
        final String password;
        final String displayName;

        Account(String email, String password, String displayName) {
            this.email = email;
            this.password = password;
            this.displayName = displayName;
        }
    }

    private static final class Result implements AuthResult {
        private final FirebaseUser mUser;

        Result(FirebaseUser user) {
            mUser = user;
        }

        @Override
        public FirebaseUser getUser() {
            return mUser;
        }
    }

    private static FirebaseAuth sInstance;
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            if (isEmpty(email)) {
                return failed("ERROR_INVALID_EMAIL", "The email address is empty.");
            }
            Account account = ACCOUNTS.get(key(email));
            if (account == null) {
                return failed("ERROR_USER_NOT_FOUND", "No account exists for " + email + ".");
            }
            if (isEmpty(password) || !password.equals(account.password)) {
                return failed("ERROR_WRONG_PASSWORD", "The password is wrong for " + email + ".");
            }
            return signedIn(account);
        }
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            if (isEmpty(email)) {
                return failed("ERROR_INVALID_EMAIL", "The email address is empty.");
            }
            if (isEmpty(password)) {
                return failed("ERROR_WRONG_PASSWORD", "The password is empty.");
            }
            if (ACCOUNTS.containsKey(key(email))) {
                return failed("ERROR_EMAIL_ALREADY_IN_USE", "An account already exists for " + email + ".");
            }
            Account account = new Account(email.trim(), password, null);
            ACCOUNTS.put(key(email), account);
            return signedIn(account);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (ACCOUNTS) {
            String email = null;
            String name = null;
            try {
                String[] parts = credential.mIdToken.split("\\.");
                byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                email = claims.optString("email", null);
                name = claims.optString("name", null);
            } catch (Exception e) {
                // not a readable ID token; handled below
            }
            if (isEmpty(email)) {
                return failed("ERROR_INVALID_CREDENTIAL", "The credential carries no readable ID token.");
            }
            Account account = ACCOUNTS.get(key(email));
            if (account == null) {
                account = new Account(email.trim(), null, name);
                ACCOUNTS.put(key(email), account);
            }
            return signedIn(account);
        }
    }

    /** Sends no mail: succeeds for a known account and fails like sign-in otherwise. */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (ACCOUNTS) {
            if (isEmpty(email) || !ACCOUNTS.containsKey(key(email))) {
                source.setException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "No account exists for " + email + "."));
            } else {
                source.setResult(null);
            }
        }
        return source.getTask();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    private Task<AuthResult> signedIn(Account account) {
        FirebaseUser user = new FirebaseUser(account.email, account.displayName);
        synchronized (this) {
            mCurrentUser = user;
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new Result(user));
        return source.getTask();
    }

    private static Task<AuthResult> failed(String code, String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setException(new FirebaseAuthException(code, message));
        return source.getTask();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
