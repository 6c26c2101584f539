/*
 * Builds Reward records from the fee manager's rank configuration and maps them to a value and an
 * icon. Credit rewards use ranks 0 to 2 and item rewards use ranks 3 to 5. In both cases the rank
 * picks one of three slots, and the fee for that rank is stored in the matching entry of amounts,
 * so getRewardValue reads back exactly that entry.
 */
package com.telralor.game.ui.user;

import com.telralor.game.esports.R;
import com.telralor.game.master.fee.FeeManager;
import com.telralor.game.master.fee.RankConfig;

public class RewardHelper {

    public static final int KIND_CREDIT = 0;
    public static final int KIND_ITEM = 1;

    public static final int SLOT_FIRST = 0;
    public static final int SLOT_SECOND = 1;
    public static final int SLOT_THIRD = 2;

    /**
     * Holds a reward kind, the item it was built for, and three amount entries, of which the
     * factories set at most one; slot names the entry to read.
     */
    public static class Reward {
        public int kind;
        public int itemId;
        public int amounts[];

        public int slot;

        /**
         * All three amounts start at 0, and slot keeps its default 0 until a factory sets it.
         */
        public Reward(int kind) {
            this.kind = KIND_ITEM;
            itemId = 0;
            amounts = new int[3];

            this.kind = kind;
            this.amounts[0] = 0;
            this.amounts[1] = 0;
            this.amounts[2] = 0;
        }
    }

    public static Reward createReward(int itemId, boolean isCredit) {
        if (isCredit) {
            return createCreditReward(itemId);
        } else {
            return createItemReward(itemId);
        }
    }

    public static Reward createCreditReward(int itemId) {
        FeeManager feeManager = FeeManager.getInstance();
        RankConfig rankConfig = feeManager.getRankConfig();
        Reward reward = new Reward(KIND_CREDIT);

        reward.itemId = itemId;

        // The item's top rank decides the slot; for example, rank 1 stores the fee in amounts[1]
        // and sets SLOT_SECOND. A rank outside 0 to 2 leaves slot at 0 and all amounts at 0, so
        // getRewardValue returns 0.
        int rank = rankConfig.findTopRank(itemId);
        int val = rankConfig.getFee(rank, itemId);
        if (rank == 0) {
            reward.amounts[0] = val;
            reward.slot = SLOT_FIRST;
        } else if (rank == 1) {
            reward.amounts[1] = val;
            reward.slot = SLOT_SECOND;
        } else if (rank == 2) {
            reward.amounts[2] = val;
            reward.slot = SLOT_THIRD;
        }

        return reward;
    }

    public static Reward createItemReward(int itemId) {
        FeeManager feeManager = FeeManager.getInstance();
        RankConfig rankConfig = feeManager.getRankConfig();
        Reward reward = new Reward(KIND_ITEM);

        reward.itemId = itemId;

        int rank = rankConfig.findTopRank(itemId);
        int val = rankConfig.getFee(rank, itemId);
        // Item ranks are offset by 3: rank 3 fills amounts[0], rank 4 fills amounts[1] and rank 5
        // fills amounts[2].
        if (rank == 3) {
            reward.amounts[0] = val;
            reward.slot = SLOT_FIRST;
        } else if (rank == 4) {
            reward.amounts[1] = val;
            reward.slot = SLOT_SECOND;
        } else if (rank == 5) {
            reward.amounts[2] = val;
            reward.slot = SLOT_THIRD;
        }

        return reward;
    }

    public static int getRewardValue(Reward reward) {
        // Relies on slot being 0 to 2, which every factory keeps.
        return reward.amounts[reward.slot];
    }

    public static int getRewardIcon(Reward reward) {
        // Item rewards always get the star icon; only credit rewards vary by slot.
        if (reward.kind == KIND_CREDIT) {
            switch (reward.slot) {
                case 0:
                    return R.drawable.credit_star;
                case 1:
                    return R.drawable.diamond;
                case 2:
                    return R.drawable.imperialcrown;
                default:
                    return R.drawable.credit_star;
            }
        } else {
            return R.drawable.credit_star;
        }
    }
}
