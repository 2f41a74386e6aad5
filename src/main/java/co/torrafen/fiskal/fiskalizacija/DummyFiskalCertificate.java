/*
 * Implements every certificate operation with fixed answers and no side effects: an empty
 * signature algorithm, an empty protective code, no pending marks or registrations, and
 * fiscalization that reports success at once. The keystore is still loaded by the parent
 * constructors, so a readable PKCS12 source and valid passwords are needed just to build one.
 */
package co.torrafen.fiskal.fiskalizacija;

import android.content.Context;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.FiskalPreferences;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.dao.Racuni;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;

public class DummyFiskalCertificate extends FiskalCertificate {
    public DummyFiskalCertificate(Context context, String certificateFile, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        super(context, certificateFile, keystorePassword, keyAlias, keyPassword);
    }

    public DummyFiskalCertificate(Context context, InputStream keystoreStream, String keystorePassword, String keyAlias, String keyPassword) throws FiskalCertificateException, IOException {
        super(context, keystoreStream, keystorePassword, keyAlias, keyPassword);
    }

    @Override
    protected String getSignatureAlgorithm() {
        return "";
    }

    @Override
    public String getIssuerCode() {
        return "Z";
    }

    @Override
    public String getOib() throws KeyStoreException {
        return "12345678";
    }

    @Override
    public boolean isDemo() throws KeyStoreException {
        // Always reports demo, so forMode stores true under key_demo_cert whenever it gets one of
        // these.
        return true;
    }

    @Override
    public String buildZastitniKod(Racuni racun, FiskalPreferences preferences) throws FiskalCertificateException {
        return "";
    }

    @Override
    public void markPending(DaoSession session) throws FiskalException {
    }

    @Override
    public void registerPp(DaoSession session, PrijavePp prijavePp) throws FiskalException {
    }

    /**
     * Returns true without calling onFiskalized, so the bill's JIR, fiscalized flag, saving and
     * dispatch are all left untouched, and fiskalize reports success.
     */
    @Override
    protected boolean doFiskalize(boolean fiskalizeLater, DaoSession daoSession, Racuni racun, RacunIspisNakonFiskalizacije.RacunOdrediste racunOdrediste, String racunMailPrimatelj) throws FiskalException {
        return true;
    }
}
