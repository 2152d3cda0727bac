/*
 * Checks the country-list helpers. SortHelper.fillSortFields derives sortLetters, pinyin and
 * firstSpell from a name, and SortHelper's comparator orders the app's R.array.country_list.
 * CountryAdapter maps between letter sections and positions, and CountryUtils.getCountryByCode
 * finds countries by ISO code. The class runs on a plain Application through @Config.
 */
package com.telnevio.weldefen.main.vp.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telnevio.core.country.CountryAdapter;
import com.telnevio.core.country.CountryModel;
import com.telnevio.core.country.CountryUtils;
import com.telnevio.core.utils.SortHelper;
import com.telnevio.weldefen.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Country list rules: sort keys, sort order, letter index and code lookup. */
@RunWith(ConferenceTestRunner.class)
@Config(application = Application.class)
public class CountrySortingTest {

    /**
     * Fills the sort fields from the name, just as the resource loop below does for each entry.
     */
    private static CountryModel country(String name, String code) {
        CountryModel m = new CountryModel();
        m.setCountryName(name);
        m.setAreaNumber(code);
        SortHelper.fillSortFields(m, name);
        return m;
    }

    @Test
    public void sortKeysComeFromTheName() {
        CountryModel m = country("New Zealand", "64");
        // "New Zealand" gives the letter N, the upper-cased name with its space as pinyin, and the
        // same without spaces as firstSpell.
        assertEquals("N", m.sortLetters);
        assertEquals("NEW ZEALAND", m.pinyin);
        assertEquals("NEWZEALAND", m.firstSpell);
        // A name starting with a digit files under "#", and the name in Chinese script is expected
        // under "Z".
        assertEquals("#", country("3abc", "1").sortLetters);
        assertEquals("Z", country("\u5f20\u4e09", "86").sortLetters);
    }

    @Test
    public void resourceListSortsAlphabeticallyWithLetterIndex() {
        Application app = RuntimeEnvironment.getApplication();
        String[] lines = app.getResources().getStringArray(R.array.country_list);
        // More than 100 entries makes sure the resource really loaded before the order is checked.
        assertTrue(lines.length > 100);
        List<CountryModel> list = new ArrayList<>();
        for (String line : lines) {
            // Each entry is "name*areaCode"; the asterisk is escaped because split takes a regex.
            String[] f = line.split("\\*");
            CountryModel m = new CountryModel();
            m.setCountryName(f[0]);
            m.setAreaNumber(f[1]);
            SortHelper.fillSortFields(m, f[0]);
            list.add(m);
        }
        Collections.sort(list, SortHelper.getComparator());
        // Compares each pair of neighbours, so the whole list must be non-decreasing by pinyin.
        for (int i = 1; i < list.size(); i++) {
            assertTrue(list.get(i - 1).pinyin + " <= " + list.get(i).pinyin,
                    list.get(i - 1).pinyin.compareTo(list.get(i).pinyin) <= 0);
        }
        assertEquals("Afghanistan", list.get(0).getCountryName());

        CountryAdapter adapter = new CountryAdapter(app, list);
        // Expects the first C entry: it is C and the entry just before it is B; 'X' gives -1,
        // meaning no country's letter is X.
        int c = adapter.getPositionForSection('C');
        assertEquals("C", list.get(c).sortLetters);
        assertEquals("B", list.get(c - 1).sortLetters);
        assertEquals(-1, adapter.getPositionForSection('X'));
        assertEquals('C', adapter.getSectionForPosition(c));
    }

    @Test
    public void countryCodesLookUpByIsoCode() {
        Application app = RuntimeEnvironment.getApplication();
        // Lower-case "cn" and upper-case "GB" are both found; the unknown "QQ" and an empty code
        // give null.
        CountryModel cn = CountryUtils.getCountryByCode(app, "cn");
        assertNotNull(cn);
        assertEquals("86", cn.getAreaNumber());
        assertEquals("cn", cn.getFlag());
        assertEquals("44", CountryUtils.getCountryByCode(app, "GB").getAreaNumber());
        assertNull(CountryUtils.getCountryByCode(app, "QQ"));
        assertNull(CountryUtils.getCountryByCode(app, ""));
    }
}
