/*
 * Declares a callback whose single method, onSuccess, receives one string.
 */
package fr.drarinex.wiflix.login;

public interface ILoginCallback {

    void onSuccess(String TAG);
}
