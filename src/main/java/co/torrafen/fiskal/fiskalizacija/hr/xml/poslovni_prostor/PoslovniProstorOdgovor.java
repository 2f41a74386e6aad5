package co.torrafen.fiskal.fiskalizacija.hr.xml.poslovni_prostor;

import co.torrafen.fiskal.fiskalizacija.hr.xml.BaseOdgovor;

import org.simpleframework.xml.Root;

/**
 * Reply to a business premises registration: the header, or the errors.
 */
@Root(name = "PoslovniProstorOdgovor")
public class PoslovniProstorOdgovor extends BaseOdgovor {
}
