/*
 * Shows a dialog that lists the full-version features, optionally preceded by the caller's
 * message, and opens BuyActivity when "Débloquer" is pressed.
 */
package fr.drarinex.wiflix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

public class Paypal {
    public static void promptDonate(final Context context) {
        // A null message shows only the feature list.
        promptUnlock(context,null);
    }
    public static void promptUnlock(final Context context, String unlockMessage) {
        String message = (unlockMessage != null ? unlockMessage + "\n\n" : "") +
                "Débloquez la version complète pour bénéficier des fonctionnalités suivantes :\n" +
                "- Gestion des favoris\n" +
                "- Synchronisations (prochainement)\n" +
                "- Suppression de la publicité\n" +
                "- Accès au lecteur externe";

        // Cancelable, and the "Non merci" button has no listener, so both simply dismiss the
        // dialog.
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton("Débloquer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        startDonateActivity(context);
                    }
                })
                .setNegativeButton("Non merci", null).show();
    }

    public static void startDonateActivity(Context context) {
        // The intent's component is built from the application context but started from the given
        // context.
        Intent i = new Intent(context.getApplicationContext(), BuyActivity.class);
        context.startActivity(i);
    }
}
