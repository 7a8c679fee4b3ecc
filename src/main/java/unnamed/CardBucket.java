/*
 * Sorts a vector of integer card values into categories: groups holds each value under its number
 * of copies, and the three sequence arrays hold the start values of consecutive runs. buildHand
 * first expands a Hand setting into the cards it describes. It removes those cards from the input,
 * then calls classify on what remains. With a null setting, the whole input counts as remaining,
 * and only classify's result is filled. classify relies on equal values lying next to each other,
 * so the input must be grouped or sorted.
 */
package unnamed;

import java.util.Vector;

// 牌桶
public final class CardBucket {
    
    // 按数量分类
    public Vector groups[] = new Vector[6];
    
    
    // 按连续数分类
    public Vector sequences4Plus[] = new Vector[8];
    public Vector sequences3Plus[] = new Vector[8];
    public Vector sequences2Plus[] = new Vector[5];
    
    public Hand settings = null;// 牌型设置
    public Vector tiles = new Vector();// 按牌型生成、待剔除的牌
    public Vector inputTiles = new Vector();// 输入的牌
    public  Vector remainingTiles = new Vector();// 剔除后剩余的牌

    public CardBucket(Hand setting, Vector input) {
        // 按数量分组
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Vector();
        }
        
        // 按连续数分组
        for (int i = 0; i < sequences4Plus.length; i++) {
            sequences4Plus[i] = new Vector();
        }

        for (int i = 0; i < sequences3Plus.length; i++) {
            sequences3Plus[i] = new Vector();
        }

        for (int i = 0; i < sequences2Plus.length; i++) {
            sequences2Plus[i] = new Vector();
        }
        tiles = new Vector();
        inputTiles = new Vector();
        remainingTiles = new Vector();
        settings = setting;
        inputTiles = input;
        // With no setting nothing will be removed, so every input card is copied to remainingTiles
        // straight away.
        if (setting == null) {
            for (int i = 0; i < input.size(); i++) {
                remainingTiles.addElement(input.elementAt(i));
            }
        }
    }

    public CardBucket() {
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new Vector();
        }
        for (int i = 0; i < sequences4Plus.length; i++) {
            sequences4Plus[i] = new Vector();
        }
        for (int i = 0; i < sequences3Plus.length; i++) {
            sequences3Plus[i] = new Vector();
        }
        for (int i = 0; i < sequences2Plus.length; i++) {
            sequences2Plus[i] = new Vector();
        }
    }
    
    // 按张数和连续性对牌分类
    public final void classify(Vector tiles) {
        int i = 0;
        while (i < tiles.size()) {// 统计相邻相同牌的张数
            int card1 = PileOps.intAt(tiles, i);
            int count = 1;
            if (i + 1 < tiles.size()) {
                // The inner loop stops at the end of the vector. A value held more than five times
                // would index past groups and throw.
                while (card1 == PileOps.intAt(tiles, i + count)) {
                    count++;
                    if (i + count >= tiles.size())
                        break;
                }
            }
            // 数量分组
            groups[count].addElement(new Integer(card1));
            i += count;
        }
        
        // 统计单张中的16和17
        int wildCards1 = 0;
        for (int j = 0; j < groups[1].size(); j++) {
            int card1 = PileOps.intAt(groups[1], j);
            if (card1 == 16 || card1 == 17) {
                wildCards1++;
            }
        }
        // 16和17都在时记入第5组
        if (wildCards1 == 2) {
            groups[5].addElement(new Integer(16));
        }
        // 按连续计算
        Vector sequences[] = new Vector[3];
        for (int m = 0; m < sequences.length; m++) {
            sequences[m] = new Vector();
            // 收集张数不少于 m + 1 的牌
            for (int n = m + 1; n < 4; n++) {
                if (groups[n].size() > 0) {
                    for (int k = 0; k < groups[n].size(); k++) {
                        int card2 = PileOps.intAt(groups[n], k);
                        if (card2 == 15 
                                || card2 == 16 
                                || card2 == 17)// 棍子，鬼牌没有连续性
                            continue;
                        // 插入序列
                        int idx = 0;
                        // The >= test puts a new value after any equal values, keeping the list in
                        // ascending order.
                        while (idx < sequences[m].size() && card2 >= PileOps.intAt(sequences[m], idx)) {
                            idx++;
                        }
                        sequences[m].insertElementAt(groups[n].elementAt(k), idx);// 按升序插入
                    }
                }
            }
        }
        if (sequences[0].size() > 0) {
            for (int seqLength = 0; seqLength < sequences4Plus.length; seqLength++) {
                // Index seqLength in sequences4Plus stands for runs of 5 + seqLength values, and
                // each hit stores the run's first value. For [3,4,5,6,7,9], length 5 stores 3. The
                // window starting at 4 fails at 9 and jumps j ahead by k - 1, skipping starts that
                // cannot succeed. Length 6 finds nothing, so the loop stops, since longer runs
                // cannot exist.
                for (int j = 0; j < sequences[0].size() - 4 - seqLength; j++) {
                    int newCard = PileOps.intAt(sequences[0], j);
                    boolean isSequence = true;
                    for (int k = 1; k < 5 + seqLength; k++) {
                        if (PileOps.intAt(sequences[0], j + k) - newCard != k) {
                            isSequence = false;
                            j += k - 1;
                            break;
                        }
                    }
                    if (isSequence) {
                        sequences4Plus[seqLength].addElement(new Integer(newCard));
                    }
                }
                if (sequences4Plus[seqLength].size() == 0)
                    break;
            }
        }

        if (sequences[1].size() > 0) {
            for (int seqLength = 0; seqLength < sequences3Plus.length; seqLength++) {
                // The same scan runs on pairs and better, with index seqLength standing for runs
                // of 3 + seqLength values.
                for (int j = 0; j < sequences[1].size() - 2 - seqLength; j++) {
                    int newCard = PileOps.intAt(sequences[1], j);
                    boolean isSequence = true;
                    for (int k = 1; k < 3 + seqLength; k++) {
                        if (PileOps.intAt(sequences[1], j + k) - newCard != k) {
                            isSequence = false;
                            j += k - 1;
                            break;
                        }
                    }
                    if (isSequence) {
                        sequences3Plus[seqLength].addElement(new Integer(newCard));
                    }
                }
                if (sequences3Plus[seqLength].size() == 0)
                    break;
            }
        }

        if (sequences[2].size() > 0) {
            for (int seqLength = 0; seqLength < sequences2Plus.length; seqLength++) {
                // The same scan again on triples, with index seqLength standing for runs of 2 +
                // seqLength values.
                for (int j = 0; j < sequences[2].size() - 1 - seqLength; j++) {
                    int newCard = PileOps.intAt(sequences[2], j);
                    boolean isSequence = true;
                    for (int k = 1; k < 2 + seqLength; k++) {
                        if (PileOps.intAt(sequences[2], j + k) - newCard != k) {
                            isSequence = false;
                            j += k - 1;
                            break;
                        }
                    }
                    if (isSequence) {
                        sequences2Plus[seqLength].addElement(new Integer(newCard));
                    }
                }
                if (sequences2Plus[seqLength].size() == 0)
                    break;
            }
        }

    }

    // 按牌型生成牌，从输入中剔除后再分类
    public final void buildHand() {
        if (settings != null) {
            remainingTiles.removeAllElements();
            // 按规模加入
            if (settings.type == 1) {
                for (int i = 0; i < settings.tileCount; i++) {
                    tiles.addElement(new Integer(settings.startValue + i));
                }
            } else if (settings.type == 2) {
                for (int i = 0; i < settings.tileCount / 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        tiles.addElement(new Integer(settings.startValue + i));
                    }
                }
            } else if (settings.type == 3) {
                for (int i = 0; i < settings.tileCount / 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        tiles.addElement(new Integer(settings.startValue + i));
                    }
                }
            } else if (settings.type == 4) {
                for (int i = 0; i < 4; i++) {
                    tiles.addElement(new Integer(settings.startValue));
                }
            } else if (settings.type == 5) {
                for (int i = 0; i < 4; i++) {
                    tiles.addElement(new Integer(settings.startValue));
                }
            } else if (settings.type == 6) {
                tiles.addElement(new Integer(16));
                tiles.addElement(new Integer(17));
            }

            if (settings.attachCount != 0) {
                if (settings.attachments != null) {
                    for (int i = 0; i < settings.attachments.length; i++) {
                        tiles.addElement(new Integer(settings.attachments[i]));
                    }
                }
            }
        }
        if (tiles.size() > 0) {
            // 按升序排序
            if (settings.attachCount != 0) {
                Vector sortedTiles = new Vector();
                for (int i = 0; i < tiles.size(); i++) {
                    int idx = 0;
                    int tempCard = PileOps.intAt(tiles, i);
                    while (idx < sortedTiles.size() && tempCard >= PileOps.intAt(sortedTiles, idx)) {
                        idx++;
                    }

                    sortedTiles.insertElementAt(new Integer(tempCard), idx);
                }
                tiles = sortedTiles;
            }
            // 从输入中剔除与末尾相同的牌
            for (int i = 0; i < inputTiles.size(); i++) {
                int currCard = PileOps.intAt(inputTiles, i);
                int lastTile = -1;
                if (tiles.size() > 0) 
                    lastTile = PileOps.intAt(tiles, tiles.size() - 1);

                if (currCard != lastTile) {
                    remainingTiles.addElement(new Integer(currCard));
                } else {
                    tiles.removeElementAt(tiles.size() - 1);
                }
            }
        }
        classify(remainingTiles);
    }
}
