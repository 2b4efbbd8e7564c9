package ad.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The placement chooser: a low click rate over enough shows moves to the *_Low_Strategy placements.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyTest {

    @Test
    public void lowRewardClickRateChoosesTheLowPlacement() {
        AdStrategy strategy = new AdStrategy();
        for (int i = 0; i < 19; i++) {
            strategy.recordRewardShow();
        }
        assertEquals("Reward_Strategy", strategy.getRewardStrategy());
        strategy.recordRewardShow();
        assertEquals("Reward_Low_Strategy", strategy.getRewardStrategy());
        assertTrue(strategy.isLowStrategy());
        // one click in 20 shows is 5%, no longer below the threshold
        strategy.recordRewardClick();
        assertEquals("Reward_Strategy", strategy.getRewardStrategy());
        assertFalse(strategy.isLowStrategy());
        // the counts are kept across instances
        assertEquals("Reward_Strategy", new AdStrategy().getRewardStrategy());
    }
}
