package com.cyvirix.standin;

import static com.cyvirix.standin.StandInServer.o;

import org.json.JSONObject;

import java.time.LocalDate;

/** What a completed payment would leave on the stand-in server, set from test code: the server's billing never pays. */
public final class Paid {
    private Paid() {
    }

    /** Gives an artist a package from today (promoId 0: none). */
    public static void setPackage(StandInServer server, int artistId, int pkgId, int promoId) throws Exception {
        synchronized (server) {
            JSONObject p = server.byId("packages", pkgId), promo = promoId == 0 ? null : server.byId("promoPackages", promoId);
            int months = (promo != null ? promo : p).getInt("monthOfPlan");
            server.users.get(artistId).put("pkg", o("pkgId", pkgId, "promoId", promoId, "pkgStartDate", LocalDate.now() + " 00:00:00",
                    "pkgEndDate", LocalDate.now().plusMonths(months) + " 00:00:00", "artistPkgStatus", "Active"));
        }
    }

    /** Gives an artist an add-on (1 feature artist, 2 extra address, 3 three extra portfolio images) from today. */
    public static void addAddOn(StandInServer server, int artistId, int addOnId) throws Exception {
        synchronized (server) {
            JSONObject a = server.byId("addOns", addOnId);
            server.users.get(artistId).getJSONArray("addOns").put(o("pkgId", addOnId, "pkgStartDate", LocalDate.now() + " 00:00:00",
                    "pkgEndDate", LocalDate.now().plusMonths(a.getInt("monthOfPlan")) + " 00:00:00"));
        }
    }

    /** Marks an appointment as paid in full. */
    public static void setPaid(StandInServer server, int appointId) throws Exception {
        synchronized (server) {
            JSONObject a = server.appointments.get(appointId);
            a.put("isPaymentDone", "Yes").put("paymentstatus", "1").put("paidAmount", a.getString("totalAmount")).put("no_of_payments", "1");
        }
    }
}
