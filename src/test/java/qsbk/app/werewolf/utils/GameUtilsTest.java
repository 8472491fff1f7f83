/*
 * Pins GameUtils' lookups by code string: role codes match in either case, and null gives false or
 * an empty name. Area codes are case-sensitive, so lower-case c is not private while upper-case C
 * has an area name. Happy areas accept both N and H.
 */
package qsbk.app.werewolf.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void roleCodesIgnoreCaseAndWolfFamilyExcludesCheckedWolf() {
        assertTrue(GameUtils.isWolfFamily("k"));
        assertTrue(GameUtils.isWolfFamily("Y"));
        // A longer string that contains a wolf word is not a wolf-family code.
        assertFalse(GameUtils.isWolfFamily("wolf_checked"));
        assertFalse(GameUtils.isWolfFamily(null));
        assertEquals("女巫", GameUtils.getRoleName("d"));
        // An unknown role code gets an empty name, not null.
        assertEquals("", GameUtils.getRoleName("P"));
    }

    @Test
    public void areaCodesAreCaseSensitiveAndHappyHasTwoCodes() {
        assertTrue(GameUtils.isHappyArea("N"));
        assertTrue(GameUtils.isHappyArea("H"));
        assertFalse(GameUtils.isPrivateArea("c"));
        assertEquals("私房", GameUtils.getAreaName("C"));
        assertEquals("", GameUtils.getAreaName(null));
    }
}
