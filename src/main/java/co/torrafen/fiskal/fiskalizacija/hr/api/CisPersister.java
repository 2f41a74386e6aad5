package co.torrafen.fiskal.fiskalizacija.hr.api;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseXml;

import java.io.Writer;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.transform.Matcher;

/**
 * Requests are written by their own writeXml, since the signature covers that exact text; replies
 * are read by Simple with the date transforms.
 */
class CisPersister extends Persister {

    CisPersister(Strategy strategy, Matcher matcher) {
        super(strategy, matcher);
    }

    @Override
    public void write(Object source, Writer out) throws Exception {
        if (source instanceof BaseXml) {
            StringBuilder sb = new StringBuilder();
            ((BaseXml) source).writeXml(sb);
            out.write(sb.toString());
            out.flush();
        } else {
            super.write(source, out);
        }
    }
}
