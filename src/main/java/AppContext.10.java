import javax.microedition.lcdui.Canvas;

public final class AppContext extends Canvas implements Runnable {
    public int state;
    public byte phase;
    public int tick;
    public int[] positions;
    public int[] bulletCounts;
    public int[] velocities;
    public boolean[] hitFlags;
    public int[] cooldowns;
    public int currentPlayer;
    public int[] bonusPoints2;

    // Entity data is stored in triples: x, y and a third component per entity.
    // Bits 8..15 of bulletCounts hold the entity's status code.
    private boolean resolveCollisions(int index) {
        boolean hit = false;
        int self = index;
        int range = 448;
        int weight = 2;
        // Status 7 never collides. The other loop also skips targets with status 7 or 8, so such
        // entities take no part in this pass.
        if ((this.bulletCounts[self] >> 8 & 0xff) == 7) {
            return false;
        }
        for (int other = 10; other >= 0; other--) {
            if (!this.hitFlags[other] && (this.bulletCounts[other] >> 8 & 0xff) != 8 && (this.bulletCounts[other] >> 8 & 0xff) != 7 && other != self) {
                // Entity 0 has the opposite rule to the rest. It is hit only when self is
                // stationary and entity 0 moves. Any other target is hit only when self moves and
                // the target is fully at rest.
                if (other == 0) {
                    if (this.velocities[self * 3] != 0 || this.velocities[self * 3 + 1] != 0
                            || this.velocities[other * 3] == 0 && this.velocities[other * 3 + 1] == 0
                            || (this.bulletCounts[0] >> 8 & 0xff) == 3
                            || (this.bulletCounts[0] >> 8 & 0xff) == 4) {
                        continue;
                    }
                    range = (this.state & 7) == 3 && ((this.state & 7) != 3 || (this.state & 0xf00) >> 8 != 2) ? 896 : 832;
                    // The weight is 10 when the low state bits equal 2, otherwise the current
                    // player's bonusPoints2 plus 10.
                    weight = (this.state & 7) == 2 ? 10 : 5 + this.bonusPoints2[this.currentPlayer] - 5 + 10;
                    // This is a square box test, not a circle. With range 832 the reach is 1280 on
                    // each axis.
                    if (Math.abs(this.positions[self * 3 + 1] - this.positions[other * 3 + 1]) > 448 + range
                            || Math.abs(this.positions[self * 3] - this.positions[other * 3]) > 448 + range
                            || this.positions[other * 3 + 1] > 126784) {
                        continue;
                    }
                } else if (this.velocities[self * 3] == 0 && this.velocities[self * 3 + 1] == 0
                        || this.positions[other * 3 + 1] > 126016
                        || this.velocities[other * 3] != 0 || this.velocities[other * 3 + 1] != 0 || this.velocities[other * 3 + 2] != 0
                        || Math.abs(this.positions[self * 3 + 1] - this.positions[other * 3 + 1]) > 448 + range
                        || Math.abs(this.positions[self * 3] - this.positions[other * 3]) > 448 + range) {
                    continue;
                }
                hit |= true;
                if (other != 0) {
                    // Entity 0's flag is never set, so it stays open to hits from other entities.
                    this.hitFlags[other] = true;
                }
                this.hitFlags[self] = true;
                // The angle runs from self towards the target, and the impulse acts along it.
                int angle = MBowMIDlet.angleOf(this.positions[other * 3] - this.positions[self * 3], this.positions[other * 3 + 1] - this.positions[self * 3 + 1]);
                int cos = MBowMIDlet.cosLookup(angle);
                int sin = MBowMIDlet.sinLookup(angle);
                // Relative velocity along the collision axis, scaled by the weight
                int impulse = 2 * (cos * this.velocities[self * 3] + sin * this.velocities[self * 3 + 1]
                        - (cos * this.velocities[other * 3] + sin * this.velocities[other * 3 + 1])) / (2 + weight);
                // Y is scaled by 5/4 before the impulse, then both axes by 7/8. Integer division
                // truncates toward zero, so 320 becomes 400 before the impulse.
                this.velocities[self * 3 + 1] *= 5;
                this.velocities[self * 3 + 1] /= 4;
                // The plus and minus bind before the shift, so this is two rounded divisions by
                // 64. For example, 8192 becomes 128 and then 2.
                this.velocities[self * 3] -= (impulse * weight * cos + 32 >> 6) + 32 >> 6;
                this.velocities[self * 3 + 1] -= (impulse * weight * sin + 32 >> 6) + 32 >> 6;
                this.velocities[self * 3] *= 7;
                this.velocities[self * 3] /= 8;
                this.velocities[self * 3 + 1] *= 7;
                this.velocities[self * 3 + 1] /= 8;
                // Y velocity never stays negative after a collision.
                if (this.velocities[self * 3 + 1] < 0) {
                    this.velocities[self * 3 + 1] = 0;
                }
                if (other == 0) {
                    // With other being 0, velocities[1] is entity 0's own y velocity.
                    if (this.velocities[1] > 1350) {
                        // Masking with 0xff keeps the low byte and clears every bit above it
                        // before the new status goes in. The next two masks clear bits 4 to 7 and
                        // set bits 0 to 3.
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x100;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff0f | 0;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xfff0 | 0xf;
                        this.velocities[self * 3 + 2] = 4;
                        // positions[0] is entity 0's x position.
                        if (Math.abs(this.positions[0]) < 768) {
                            this.velocities[self * 3 + 1] *= 5;
                            this.velocities[self * 3 + 1] /= 6;
                        } else {
                            this.velocities[self * 3 + 1] *= 3;
                            this.velocities[self * 3 + 1] /= 2;
                        }
                    } else {
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x200;
                        this.velocities[self * 3 + 2] = 2;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xff0f | 0;
                        this.bulletCounts[self] = this.bulletCounts[self] & 0xfff0 | 0xf;
                        this.velocities[self * 3 + 1] *= 2;
                        this.velocities[self * 3 + 1] /= 3;
                    }
                    // The extra shift by 2 gives entity 0 only a quarter of the push that other
                    // targets get.
                    this.velocities[other * 3] += (impulse * 2 * cos + 32 >> 6) + 32 >> 6 >> 2;
                    this.velocities[other * 3 + 1] += (impulse * 2 * sin + 32 >> 6) + 32 >> 6 >> 2;
                } else {
                    this.velocities[other * 3] += (impulse * 2 * cos + 32 >> 6) + 32 >> 6;
                    this.velocities[other * 3 + 1] += (impulse * 2 * sin + 32 >> 6) + 32 >> 6;
                    this.velocities[self * 3 + 1] *= 3;
                    this.velocities[self * 3 + 1] /= 2;
                    this.velocities[other * 3 + 1] *= 3;
                    this.velocities[other * 3 + 1] /= 2;
                    // A struck target has its cooldown reset.
                    this.cooldowns[other] = 0;
                    // The self status picks the new statuses for both entities.
                    switch (this.bulletCounts[self] >> 8 & 0xff) {
                        case 1:
                            if (this.velocities[self * 3 + 2] < 0) {
                                this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x300;
                            }
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x200;
                            this.velocities[other * 3 + 2] = 2;
                            break;
                        case 2:
                            if (this.velocities[1] < 1060) {
                                this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x500;
                                this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            } else {
                                if (this.velocities[self * 3 + 1] > 100) {
                                    this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x200;
                                } else {
                                    this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x300;
                                }
                                this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x300;
                            }
                            break;
                        case 3:
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x500;
                            this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x500;
                            break;
                        case 5:
                            this.bulletCounts[self] = this.bulletCounts[self] & 0xff | 0x700;
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            this.velocities[other * 3] = 0;
                            this.velocities[other * 3 + 1] = 0;
                            break;
                        case 6:
                            this.bulletCounts[other] = this.bulletCounts[other] & 0xff | 0x600;
                            break;
                        default:
                            break;
                    }
                    // A target left with status 0 keeps no horizontal motion.
                    if ((this.bulletCounts[other] >> 8 & 0xff) == 0 && this.velocities[other * 3] != 0) {
                        this.velocities[other * 3] = 0;
                    }
                }
                if (this.velocities[self * 3 + 1] < 0) {
                    this.velocities[self * 3 + 1] = 0;
                }
                if (this.velocities[other * 3 + 1] < 0) {
                    this.velocities[other * 3 + 1] = 0;
                }
            }
        }
        return hit;
    }
}
