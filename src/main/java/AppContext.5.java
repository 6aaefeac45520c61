import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AppContext extends Canvas implements Runnable {
   /**
    * Ten x,y pairs laid out in rows of one, two, three and four points. Each row is 35 units
    * lower, with points 36 units apart.
    */
   public int[] anchorPoints = new int[]{0, 1700, -18, 1735, 18, 1735, -36, 1770, 0, 1770, 36, 1770, -54, 1805, -18, 1805, 18, 1805, 54, 1805};
   public static Image[] images = null;
   public static byte[][] localizedStrings;
   public String[] names;
   public int[] avatarIds;
   public int currentPlayer;
   public String playerName;
   public int avatarIndex;
   public int zoom;
   public int minimapX3;
   public int minimapY3;
   public int attempt;
   public int animFrame = 0;
   public int[] palette;
   public int level;
   public int state;
   public int[] bonusPoints2;
   public int tick;
   public int elapsed;
   public int score;
   public int[][] bonusSets = new int[][]{{10, 36}, {7, 200, 800}, {516, 17, 66}, {138, 292}, {784, 208, 274, 148}};
   public boolean finished;
   public long deadline;
   public boolean running;
   public SpriteAnimation renderer;
   public byte[] tileData;
   public byte[] frameData;
   public AnimationData[] sprites;
   public int[] menuValues;
   public int menuIndex;
   public short[] shortData;
   public static boolean needsRedraw;
   public static boolean animating2;
   public static boolean animating3;
   public static byte state2;
   public static byte returnState;
   public static long now;
   public static Graphics g;
   public static byte[] keyStates;
   /**
    * Price of each floor 0..9, charged when its frameData goes from 1 to 2. Floor 9 costs 50000.
    */
   private static final int[] floorCosts;
   private static final int[] costs;
   /**
    * Indexed by opponent id 0..5. Entries 3 and 4 also choose the tileData slots checked on floors
    * 5 and 7.
    */
   private static final int[] pinRows;
   /**
    * Indexed by menuIndex 0..4 of the state 45 list.
    */
   private static final int[] jackpots;
   /**
    * Bits 0-9 hold five two-bit entry states, with entry n at bits 2n and 2n+1. Bit 12 unlocks
    * item 1 of the state 48 menu, and bit 13 is set once that item is chosen.
    */
   private static short achievementBits;

   /**
    * Screen state machine keyed on state2. Several cases set up and then fall through so the first
    * frame runs at once (41 to 42, 44 to 45, 47 to 48, 50 to 51). These menus act on keyStates
    * entries below zero, and needsRedraw is cleared at the end of every pass.
    */
   private void updateScreen() {
      switch(state2) {
      case 41:
         state2 = 42;
         menuIndex = 1;
         needsRedraw = true;
      case 42:
         // Confirm (key 5 or 14) keeps menuIndex, and back (key 13) sets it to -1; both fall
         // through to state 43. With neither, the menu navigates and stays in 42.
         if (keyStates[5] >= 0 && keyStates[14] >= 0) {
            if (keyStates[13] >= 0) {
               if (keyStates[1] < 0) {
                  --menuIndex;
                  if (menuIndex < 0) {
                     menuIndex = 2;
                  }

                  needsRedraw = true;
               } else if (keyStates[2] < 0) {
                  ++menuIndex;
                  if (menuIndex > 2) {
                     menuIndex = 0;
                  }

                  needsRedraw = true;
               }

               if (animating2 && animating3) {
                  ++animFrame;
                  animFrame %= 12;
                  // Folds animFrame 0..11 into a 0..5..0 pulse, so frame 8 uses palette[3].
                  // palette needs at least six entries.
                  g.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                  // Only the highlight bar and its label are repainted between full redraws. Rows
                  // are 18 px apart, so row 2 sits at y 136.
                  g.fillRect(58, 100 + menuIndex * 18, 60, 5);
                  drawTextBytes(localizedStrings[82 + menuIndex], 0, 0, 88, 100 + menuIndex * 18, 17);
               }

               if (needsRedraw) {
                  g.setClip(0, 0, 176, 204);
                  g.setColor(0);
                  g.fillRect(0, 0, 176, 204);
                  g.drawImage(images[4], 88, 204, 33);
                  drawOverlay(3);
                  drawHeader();
                  drawTextBytes(localizedStrings[81], 0, 1, 88, 72, 17);
                  g.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
                  g.fillRect(58, 100 + menuIndex * 18, 60, 5);

                  for(int i = 0; i <= 2; ++i) {
                     drawTextBytes(localizedStrings[82 + i], 0, 0, 88, 100 + i * 18, 17);
                  }
               }
               break;
            }

            menuIndex = -1;
         }

         state2 = 43;
         break;
      case 43:
         if (menuIndex == -1) {
            state2 = 35;
         } else {
            // Rows 0, 1 and 2 become level 0, 2 and 4.
            level = menuIndex * 2;
            state2 = 56;
         }
         break;
      case 44:
         menuIndex = 0;
         needsRedraw = true;
         state2 = 45;
      case 45:
         if (keyStates[1] < 0) {
            --menuIndex;
            if (menuIndex < 0) {
               menuIndex = 4;
            }

            needsRedraw = true;
         } else if (keyStates[2] < 0) {
            ++menuIndex;
            if (menuIndex >= 5) {
               menuIndex = 0;
            }

            needsRedraw = true;
         } else if (keyStates[5] >= 0 && keyStates[14] >= 0) {
            if (keyStates[13] < 0) {
               menuIndex = -1;
               state2 = 46;
               break;
            }
         } else if ((achievementBits & 3 << menuIndex * 2) != 0 << menuIndex * 2) {
            // each entry keeps a two-bit state in achievementBits
            if ((achievementBits & 3 << menuIndex * 2) == 1 << menuIndex * 2) {
               // Moves state 1 to state 2. For example, entry 2 with bits 0x10 becomes 0x20.
               achievementBits = (short)(achievementBits & ~(3 << menuIndex * 2) | 2 << menuIndex * 2);
            }

            syncRecordStore(true);
            state2 = 46;
            break;
         }

         if (animating2 && animating3) {
            ++animFrame;
            animFrame %= 12;
            g.setColor(palette[animFrame < 6 ? animFrame : 11 - animFrame]);
            g.fillRect(10, 106 + menuIndex * 8, 156, 3);
            drawTextBytes(localizedStrings[104 + menuIndex], 1, 0, 82, 104 + menuIndex * 8, 17);
            if ((achievementBits & 3 << menuIndex * 2) == 1 << menuIndex * 2) {
               renderer.animate(149, 104 + menuIndex * 8, sprites[0], 5, 10, 0);
            }

            drawOverlay(7);
         }

         if (needsRedraw) {
            g.setClip(0, 0, 176, 204);
            g.setColor(0);
            g.fillRect(0, 0, 176, 204);
            g.drawImage(images[4], 88, 204, 33);
            drawHeader();
            g.setClip(47, 41, 80, 60);
            renderer.animate(49, 98, sprites[0], 5, 13, 0);
            renderer.animate(49, 98, sprites[3], 11, 3 + menuIndex, 0);
            g.setColor(16777215);
            g.drawRect(47, 41, 79, 59);
            // State 0 draws sprite frame 0 over the preview and state 3 draws frame 1. State 1
            // shows marker frame 10 in the list.
            if ((achievementBits & 3 << menuIndex * 2) == 0 << menuIndex * 2) {
               renderer.animate(51, 103, sprites[0], 5, 0, 0);
            } else if ((achievementBits & 3 << menuIndex * 2) == 3 << menuIndex * 2) {
               renderer.animate(32, 60, sprites[0], 5, 1, 0);
            }

            g.setClip(0, 0, 176, 204);

            for(int i = 0; i < 5; ++i) {
               if ((achievementBits & 3 << i * 2) == 1 << i * 2) {
                  renderer.animate(149, 104 + i * 8, sprites[0], 5, 10, 0);
               }

               drawTextBytes(localizedStrings[104 + i], 1, 0, 82, 104 + i * 8, 17);
            }

            drawText(formatIndex(jackpots[menuIndex]) + " " + bytesToString(localizedStrings[109]), 1, 0, 88, 152, 17);
            drawText(bytesToString(localizedStrings[110]) + formatIndex(score), 1, 0, 88, 162, 17);
            // Track 116 for an entry in state 0, otherwise 111 + menuIndex.
            setTrack((achievementBits & 3 << menuIndex * 2) == 0 << menuIndex * 2 ? 116 : 111 + menuIndex, true);
            drawOverlay(7);
         }
         break;
      case 46:
         if (menuIndex < 0) {
            menuIndex = 2;
            state2 = 47;
         } else {
            // Stores the chosen entry in bits 8-11 of state, so entry 3 gives 0x300. The 0xf0ff
            // mask also clears everything above bit 15.
            state = state & 0xf0ff | (menuIndex & 15) << 8;
            bonusPoints2[0] = 5;
            avatarIds[0] = 0;
            state2 = 56;
         }
         break;
      case 47:
         // The state 48 menu has four items, so any out-of-range index is reset to 0.
         if (menuIndex < 0 || menuIndex >= 4) {
            menuIndex = 0;
         }

         state2 = 48;
         needsRedraw = true;
      case 48:
         if (needsRedraw) {
            // The call with true runs only when a redraw is due. The call with false runs every
            // frame, and only its true result, subject to the checks below, moves to state 49.
            handleSelectionInput(4, 93, 98, 21, true);
         }

         int previousIndex = menuIndex;
         // Item 1 needs bit 4096, and item 2 needs entry 0 to be out of state 0. Otherwise the
         // selection is ignored and the menu stays open.
         if (handleSelectionInput(4, 93, 98, 21, false) && (menuIndex != 1 || (achievementBits & 4096) != 0) && (menuIndex != 2 || (achievementBits & 3) != 0)) {
            state2 = 49;
         }

         if ((achievementBits & 3) == 0) {
            setItemMarker(2, 0);
            if (previousIndex != menuIndex && menuIndex == 2) {
               setTrack(103, true);
            }
         } else if ((achievementBits & 3) == 1 || (achievementBits & 12) == 4 || (achievementBits & 48) == 16 || (achievementBits & 192) == 64 || (achievementBits & 768) == 256) {
            setItemMarker(2, 10);
         }

         if ((achievementBits & 4096) == 0) {
            setItemMarker(1, 0);
            if (previousIndex != menuIndex && menuIndex == 1) {
               setTrack(102, true);
            }
         } else if ((achievementBits & 8192) != 8192) {
            setItemMarker(1, 10);
         }

         animateSpinner();
         break;
      case 49:
         if (menuIndex < 0) {
            menuIndex = 0;
            state2 = 13;
         } else {
            currentPlayer = 0;
            state = -1;
            switch(menuIndex) {
            case 0:
               state = 1;
               state2 = 50;
               break;
            case 1:
               state = 2;
               state2 = 53;
               MBowMIDlet.playSound(0, 1, 100, 0);
               // Sets bit 8192 and saves only the first time.
               if ((achievementBits & 8192) != 8192) {
                  achievementBits = (short)(achievementBits | 8192);
                  syncRecordStore(true);
               }
               break;
            case 2:
               state = 3;
               state2 = 44;
               MBowMIDlet.playSound(0, 1, 100, 0);
               break;
            case 3:
               state2 = 19;
            }
         }
         break;
      case 50:
         if (playerName == "UNASSIGNED" || avatarIndex == -1) {
            state2 = 35;
            break;
         }

         avatarIds[0] = avatarIndex;
         names[0] = playerName;
         bonusPoints2[0] = 5;
         menuValues[2] = 0;
         menuValues[3] = 0;
         menuValues[4] = 0;
         menuValues[5] = 0;
         menuValues[6] = -1;
         deadline = 0L;

         // Finds the first floor whose next floor is still 0, capped at 9. For example, with
         // floors 1-3 non-zero and floor 4 zero it stops at 3.
         while(menuValues[4] < 9 && frameData[menuValues[4] + 1] != 0) {
            ++menuValues[4];
         }

         // Goes past floor 9 only when frameData[9] is at least 4. Otherwise the view starts one
         // or two floors lower, never below 0, and menuValues[3] = 5 scrolls it up until the
         // redraw stops it at the next multiple of 35.
         if (menuValues[4] == 9 && frameData[9] >= 4) {
            ++menuValues[4];
         } else if (menuValues[4] >= 1) {
            if ((state & 7) == 4 || frameData[menuValues[4] - 1] >= 4) {
               menuValues[4] -= 1;
            } else {
               menuValues[4] -= 2;
            }

            menuValues[4] = Math.max(0, menuValues[4]);
            menuValues[3] = 5;
         }

         // menuValues[2] is the scroll position, 35 pixels per floor
         menuValues[2] = menuValues[4] * 35;
         // Message 121 shows for 2.5 s after a mode 1 run with attempts, a mode 4 run, or a
         // finished run. Resetting attempt and finished makes it show once.
         if ((state & 7) == 1 && attempt > 0 || (state & 7) == 4 || finished) {
            menuValues[6] = 121;
            deadline = now + 2500L;
            attempt = 0;
            finished = false;
         }

         // Part 0 of sprites[5] gives the region size cached in menuValues[0] and [1] for the
         // layout below.
         renderer.data = sprites[5];
         renderer.setFrame(0);
         renderer.seekPart(0);
         menuValues[0] = renderer.regionWidth;
         menuValues[1] = renderer.regionHeight;
         loadTextPack(1);
         setTrack(110, false);
         needsRedraw = true;
         state2 = 51;
      case 51:
         // All input waits while a message (menuValues[6] >= 0) is on screen.
         if (menuValues[6] < 0) {
            // Records returnState 50 before switching to 29. This return skips the needsRedraw
            // reset at the end.
            if (keyStates[13] < 0) {
               returnState = 50;
               state2 = 29;
               state = 0;
               return;
            }

            // Holding up keeps climbing only while the next floor is open, or at floor 9 when
            // frameData[9] is exactly 4. Otherwise the scroll stops.
            if (keyStates[1] > 0) {
               if (menuValues[4] < 9 && frameData[menuValues[4] + 1] != 0) {
                  menuValues[3] = 5;
               } else if (menuValues[4] == 9 && frameData[menuValues[4]] == 4) {
                  menuValues[3] = 5;
               } else {
                  menuValues[3] = 0;
               }
            } else if (keyStates[2] > 0) {
               // Moving down is also clamped at floor 1, so floor 0 is reachable only as the start
               // position.
               if (menuValues[4] > 0) {
                  menuValues[3] = -5;
               }
            } else if ((keyStates[5] < 0 || keyStates[14] < 0) && menuValues[3] == 0) {
               if (menuValues[4] == 0) {
                  frameData[menuValues[4]] = 3;
               } else if (menuValues[4] != 10) {
                  // Even floors 2-8 with frameData above 1 start mode 4, with stage (floor - 2) /
                  // 2 in bits 8-11. Floor 6 gives 2.
                  if ((menuValues[4] & 1) == 0) {
                     if (frameData[menuValues[4]] > 1) {
                        state = 4;
                        state = state & 0xf0ff | ((menuValues[4] - 2) / 2 & 15) << 8;
                        state2 = 52;
                        break;
                     }
                  } else {
                     needsRedraw = true;
                     // menuValues[7] = -1 marks a refusal and blocks the opening and entry steps
                     // below for this press.
                     menuValues[7] = 0;
                     if (menuValues[4] == 5) {
                        // Floor 5 also needs tileData[7]. At 0 it shows message 123. At 1 it costs
                        // 5000 now, but only if score also covers the 20000 floor price, 25000 in
                        // all.
                        if (tileData[pinRows[3]] == 0) {
                           menuValues[6] = 123;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        } else if (tileData[pinRows[3]] == 1) {
                           if (score >= costs[pinRows[3]] + floorCosts[menuValues[4]]) {
                              score -= costs[pinRows[3]];
                              tileData[pinRows[3]] = 2;
                              syncRecordStore(true);
                              menuValues[6] = 119;
                              deadline = now + 2500L;
                              MBowMIDlet.playSound(7, 1, 100, 0);
                           } else {
                              menuValues[6] = 122;
                              deadline = now + 2500L;
                              menuValues[7] = -1;
                           }
                        }
                     } else if (menuValues[4] == 7) {
                        // Floor 7 checks tileData[2] the same way: 10000 now, and it needs 35000
                        // with the floor price.
                        if (tileData[pinRows[4]] == 0) {
                           menuValues[6] = 123;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        } else if (tileData[pinRows[4]] == 1) {
                           if (score >= costs[pinRows[4]] + floorCosts[menuValues[4]]) {
                              score -= costs[pinRows[4]];
                              tileData[pinRows[4]] = 2;
                              syncRecordStore(true);
                              menuValues[6] = 120;
                              deadline = now + 2500L;
                              MBowMIDlet.playSound(7, 1, 100, 0);
                           } else {
                              menuValues[6] = 122;
                              deadline = now + 2500L;
                              menuValues[7] = -1;
                           }
                        }
                     }

                     // A purchase just made pushes deadline 2.5 s ahead, so opening and entering
                     // the floor wait for a later press.
                     if (frameData[menuValues[4]] == 1 && deadline < now && menuValues[7] >= 0) {
                        if (score >= floorCosts[menuValues[4]]) {
                           // Going from 1 to 2 opens the floor. Floors 1 and 3, for example, cost
                           // 0 and 15000.
                           ++frameData[menuValues[4]];
                           score -= floorCosts[menuValues[4]];
                           syncRecordStore(true);
                        } else {
                           menuValues[6] = 122;
                           deadline = now + 2500L;
                           menuValues[7] = -1;
                        }
                     }

                     if (frameData[menuValues[4]] > 1 && deadline < now && menuValues[7] >= 0) {
                        // Mode 1 with bits 3-4 set to 1.
                        state = 1;
                        state = state & 0xffe7 | 8;
                        state2 = 52;
                     }
                  }
               }
            }
         }

         if (menuValues[3] != 0) {
            menuValues[2] += menuValues[3];
            // Bounds: 0 at the bottom, 35 (floor 1) when moving down, and 350 (floor 10) at the
            // top.
            if (menuValues[2] < 0) {
               menuValues[2] = 0;
               menuValues[3] = 0;
            } else if (menuValues[2] < 35 && menuValues[3] < 0) {
               menuValues[2] = 35;
               menuValues[3] = 0;
            } else if (menuValues[2] / 35 >= 10) {
               menuValues[2] = 350;
               menuValues[3] = 0;
            }

            needsRedraw = true;
            menuValues[5] = 0;
            // Rounds down while between floors. The final floor index is fixed when the redraw
            // sees a multiple of 35.
            menuValues[4] = menuValues[2] / 35;
         }

         if (menuValues[6] >= 0 && now > deadline) {
            menuValues[6] = -1;
            needsRedraw = true;
         }

         if (needsRedraw) {
            g.setClip(0, 0, 176, 204);
            g.drawImage(images[4], 88, 204, 33);
            g.setColor(0);
            g.fillRect(0, 0, 176, 9);
            drawText(bytesToString(localizedStrings[32]) + formatIndex(score), 1, 1, 88, 1, 17);
            g.setClip(0, 9, 176, 189);
            g.setColor(3342434);
            g.fillRect(48, 0, 40, 204);
            g.setColor(13762750);
            g.fillRect(46, 0, 2, 204);
            g.setColor(7941047);
            g.fillRect(88, 0, 40, 204);
            g.setColor(13762750);
            g.fillRect(128, 0, 2, 204);
            g.setColor(13762750);
            g.fillRect(87, 0, 2, 204);
            // Runs only at rest on a floor: it stops scrolling, records the floor and its parity,
            // and picks that floor's track. A closed odd floor uses 98 + (floor - 1) / 2, so floor
            // 3 gives 99.
            if (menuValues[2] % 35 == 0) {
               menuValues[3] = 0;
               menuValues[4] = menuValues[2] / 35;
               menuValues[5] = menuValues[4] & 1;
               int track;
               if (menuValues[4] == 0) {
                  track = 110;
               } else if (menuValues[4] >= 10) {
                  track = 112;
               } else if ((menuValues[4] & 1) == 1) {
                  switch(frameData[menuValues[4]]) {
                  case 1:
                     if (menuValues[4] == 5) {
                        if (tileData[pinRows[3]] == 0) {
                           track = 115;
                        } else if (tileData[pinRows[3]] == 1) {
                           track = 113;
                        } else {
                           track = 100;
                        }
                     } else if (menuValues[4] == 7) {
                        if (tileData[pinRows[4]] == 0) {
                           track = 116;
                        } else if (tileData[pinRows[4]] == 1) {
                           track = 114;
                        } else {
                           track = 101;
                        }
                     } else {
                        track = 98 + (menuValues[4] - 1) / 2;
                     }
                     break;
                  case 2:
                  case 3:
                     if (menuValues[4] == 1 && avatarIds[0] == 1) {
                        track = 93;
                     } else if (menuValues[4] < 9) {
                        track = 94 + (menuValues[4] - 1) / 2;
                     } else {
                        track = 111;
                     }
                     break;
                  case 4:
                     track = 103;
                     break;
                  default:
                     track = 0;
                  }
               } else {
                  switch(frameData[menuValues[4]]) {
                  case 2:
                  case 3:
                     track = 107;
                     break;
                  case 4:
                  case 5:
                     track = 108;
                     break;
                  case 6:
                     track = 109;
                     break;
                  default:
                     track = 0;
                  }
               }

               setTrack(track, false);
            }

            int offset;
            for(int i = 0; i <= 10; ++i) {
               // Floor i is drawn menuValues[2] - 35*i pixels down, so the current floor sits at
               // offset 0. At scroll 70, floor 3 is 35 px higher.
               offset = -35 * i + menuValues[2];
               int characterId;
               if (i == 0) {
                  g.setColor(3342434);
                  g.fillRect(89, 95 + offset, 39, 15);
                  renderer.animate(102, 95 + offset, sprites[0], 5, 7, 0);
               } else if (i == 10) {
                  g.setColor(3342434);
                  g.fillRect(89, 95 + offset, 39, 15);
                  renderer.animate(99, 95 + offset, sprites[0], 5, 8, 0);
                  if (i == menuValues[4]) {
                     g.setColor(10031513);
                     g.fillRect(0, 50 + offset, 176, 15);
                     drawTextBytes(localizedStrings[222], 2, 3, 88, 50 + offset, 17);
                  }
               } else if ((i & 1) == 0) {
                  g.setColor(3342434);
                  g.fillRect(89, 95 + offset, 39, 15);
                  switch(frameData[i]) {
                  case 1:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 3, 0);
                     renderer.animate(89, 111 + offset, sprites[0], 5, 0, 0);
                     break;
                  case 2:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 3, 0);
                     break;
                  case 4:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 6, 0);
                     break;
                  case 5:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 5, 0);
                     break;
                  case 6:
                     renderer.animate(89, 95 + offset, sprites[0], 5, 4, 0);
                  }
               } else {
                  // The opponent on odd floor i is i >> 1 plus one, so floor 9 gives 5. Floor 1
                  // instead takes whichever of 0 and 1 the player is not. Case 52 uses the same
                  // mapping.
                  if ((characterId = i >> 1) == 0) {
                     if (avatarIndex == 0) {
                        characterId = 1;
                     } else {
                        characterId = 0;
                     }
                  } else {
                     ++characterId;
                  }

                  if (i == menuValues[4] && menuValues[3] == 0) {
                     g.setColor(9897358);
                     // The box spans the region height plus 22 px and starts 7 px above the sprite
                     // top. The two black lines edge its left and bottom.
                     g.drawRect(41, 102 - menuValues[1] / 2 - 7, 93, menuValues[1] + 8 + 14 - 1);
                     g.setColor(13762750);
                     g.fillRect(42, 102 - menuValues[1] / 2 - 7 + 1, 92, menuValues[1] + 8 + 14 - 2);
                     g.setColor(0);
                     g.drawLine(40, 102 - menuValues[1] / 2 - 7 + 6, 40, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14);
                     g.drawLine(41, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14, 129, 102 - menuValues[1] / 2 - 7 + menuValues[1] + 8 + 14);
                     renderer.animate(88, 102, sprites[0], 5, 12, 0);
                     renderer.animate(128 - menuValues[0], 102 - menuValues[1] / 2 + offset, sprites[5], 14, characterId + 0, 0);
                     drawTextBytes(localizedStrings[158 + characterId], 1, 0, 128 - menuValues[0] / 2, 102 + menuValues[1] / 2 + 3, 17);
                  } else {
                     if (frameData[i] == 0) {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[0], 5, 11, 0);
                     } else {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[5], 14, characterId + 0, 0);
                     }

                     if (frameData[i] == 4) {
                        renderer.animate(108 - menuValues[0] / 2, 102 - menuValues[1] / 2 + offset, sprites[0], 5, 1, 0);
                     }
                  }
               }
            }

            // The player's sprite is centred at x 68 on even floors and sits at x 48, beside the
            // opponent, on odd ones.
            if (menuValues[5] == 0) {
               offset = 68 - menuValues[0] / 2;
            } else {
               offset = 48;
            }

            renderer.animate(offset, 102 - menuValues[1] / 2, sprites[5], 14, 0 + avatarIndex, 0);
            if (menuValues[5] == 1 && menuValues[3] == 0) {
               drawText(playerName, 1, 0, 88 + menuValues[0] / 2 - 40, 102 + menuValues[1] / 2 + 3, 17);
            }

            if (menuValues[6] < 0) {
               drawTextBytes(localizedStrings[3], 0, 0, 171, 185, 24);
               if (menuValues[4] < 10) {
                  drawTextBytes(localizedStrings[2], 0, 0, 5, 185, 20);
               }
            } else {
               g.setColor(0);
               g.fillRect(0, 77, 176, 50);
               g.setColor(16777215);
               g.drawRect(-1, 77, 178, 50);
               drawText(wrapText(localizedStrings[menuValues[6]], 0, 160, 34), 0, 0, 88, 102, 3);
            }
         }

         // The bottom 10 px strip is repainted every frame, outside the needsRedraw block.
         g.setClip(0, 194, 176, 10);
         g.setColor(0);
         g.fillRect(0, 194, 176, 10);
         drawScrollingSprite(0, 196, 176, 8, 20);
         g.setColor(16654818);
         g.drawLine(0, 194, 176, 194);
         break;
      case 52:
         state2 = 56;
         // Mode 4 skips opponent setup, and state2 is already 56.
         if ((state & 7) != 4) {
            avatarIds[1] = (menuValues[4] - 1) / 2;
            level = avatarIds[1];
            if (avatarIds[1] == 0) {
               avatarIds[1] = avatarIds[0] == 0 ? 1 : 0;
            } else {
               ++avatarIds[1];
            }

            // avatarIds[1] is 0..5, matching the six entries of pinRows. Floors 5 and 7 give the
            // player the same value.
            bonusPoints2[1] = pinRows[avatarIds[1]];
            if (menuValues[4] == 5 || menuValues[4] == 7) {
               bonusPoints2[0] = bonusPoints2[1];
            }
         }
         break;
      case 53:
         menuIndex = 0;
         handleSelectionInput(4, 85, 89, 94, true);
         state2 = 54;
         break;
      case 54:
         if (needsRedraw) {
            handleSelectionInput(4, 85, 89, 94, true);
         }

         if (handleSelectionInput(4, 85, 89, 94, false)) {
            state2 = 55;
         }

         animateSpinner();
         break;
      case 55:
         if (menuIndex < 0) {
            menuIndex = 0;
            state2 = 47;
         } else {
            currentPlayer = 0;
            state = 2;
            // Mode 2 with the chosen item in bits 3-4.
            state = state & 0xffe7 | (menuIndex & 3) << 3;
            state2 = 35;
         }
         break;
      default:
         break;
      }

      needsRedraw = false;
   }

   static {
      needsRedraw = false;
      animating2 = false;
      animating3 = true;
      state2 = 0;
      returnState = -1;
      g = null;
      // Only indexes 1, 2, 5, 13 and 14 are read here.
      keyStates = new byte[15];
      floorCosts = new int[]{0, 0, 0, 15000, 0, 20000, 0, 25000, 0, 50000};
      costs = new int[]{50000, 25000, 10000, 5000, 1000, 0, 1000, 5000, 10000, 25000, 50000};
      pinRows = new int[]{6, 4, 3, 7, 2, 9};
      jackpots = new int[]{20000, 50000, 100000, 250000, 500000};
      achievementBits = 0;
   }
}
