package co.torrafen.fiskal.versions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The tax-number rules that operators, partners and the company data are checked by.
 */
public class CountryTest {

    @Test
    public void croatianOibHasAnIso7064CheckDigit() {
        Country hr = new CountryHr();
        assertTrue(hr.isValidTaxNumber("12345678903"));
        assertTrue(hr.isValidTaxNumber("98765432106"));
        assertFalse(hr.isValidTaxNumber("12345678904"));
        assertFalse(hr.isValidTaxNumber("1234567890"));
        assertFalse(hr.isValidTaxNumber("1234567890a"));
        assertFalse(hr.isValidTaxNumber(null));
        assertEquals("00000000123", hr.formatIdNumber(123));
    }

    @Test
    public void slovenianTaxNumberHasAMod11CheckDigit() {
        Country si = new CountrySi();
        assertTrue(si.isValidTaxNumber("12345679"));
        assertTrue(si.isValidTaxNumber("10000020"));
        assertFalse(si.isValidTaxNumber("12345678"));
        // a remainder of 0 leaves no check digit: no number with these seven digits is valid
        assertFalse(si.isValidTaxNumber("10000070"));
        assertFalse(si.isValidTaxNumber("1234567"));
        assertEquals("SI12345679", si.formatTaxNumber("12345679", true));
        assertEquals("12345679", si.formatTaxNumber("12345679", false));
        assertTrue(si.isPositiveNumber("BLAG1"));
        assertFalse(si.isPositiveNumber("BLAG-1"));
    }
}
