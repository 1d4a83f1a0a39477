/*
 * Decides whether a date falls inside a range. Every date is a dd/MM/yyyy string that is split on
 * slashes, and the parts are compared as integers: year first, then month, then day. A null or
 * empty end date makes the range open-ended, so only the start bound is checked. Otherwise the
 * date must be on or after the start and on or before the end. The main method prints four sample
 * checks.
 */
package ec.gov.sri.dimm.deviva.validacion;

public class TestFechaRango {

    public static void main(String[] args) {
        // Closed range with the current day written as 00: years 2016 and months 05 match, but
        // start day 31 is greater than the parsed current day 0, so this prints false. In a closed
        // range only a start day of 00 is treated specially.
        System.out.println("porcentaje previo "+between("31/05/2016", "31/05/2017", "00/05/2016") );

        // Start year 2008 is before 2016, so only the end bound matters: the years are both 2016,
        // and end month 05 is before current month 06, so this prints false.
        System.out.println("porcentaje vigente "+between("01/11/2008","31/05/2016","02/06/2016"));

        // Open range in the same year: start month 06 is after current month 05, so this prints
        // false.
        System.out.println("porcentaje previo "+between("01/06/2016","","30/05/2016"));

        // Open range with the same year and month: start day 1 is not after day 2, so this prints
        // true.
        System.out.println("porcentaje vigente "+between("01/06/2016","","02/06/2016"));
    }

    /**
     * Returns true when fechaActual lies within the inclusive range. fechaIni and fechaActual must
     * be non-empty and have three numeric parts separated by slashes; otherwise indexing or
     * parsing throws NullPointerException, ArrayIndexOutOfBoundsException or
     * NumberFormatException. Leading zeros do not matter because each part goes through
     * Integer.parseInt.
     */
    public static boolean between(String fechaIni, String fechaFin, String fechaActual) {

        // Each array stays null when its date is null or empty; index 0 holds the day, 1 the month
        // and 2 the year.
        String [] strsini = null;
        String [] strsFin = null;
        String [] strsAct = null;

        if(fechaIni != null && !fechaIni.equalsIgnoreCase("")) {
            //Fecha Inicio formato dd/MM/yyyy = 01/06/2016
            strsini = fechaIni.split("/");
        }
        if(fechaFin != null && !fechaFin.equalsIgnoreCase("")) {
            //Fecha Fin formato dd/MM/yyyy = 31/05/2017
            strsFin = fechaFin.split("/");
        }
        if(fechaActual != null && !fechaActual.equalsIgnoreCase("")) {
            //Fecha Actual formato dd/MM/yyyy = 02/06/2016
            strsAct = fechaActual.split("/");
        }

        // Si la fecha Final esta vacia
        if(!(fechaFin != null && !fechaFin.equalsIgnoreCase(""))) {
            // Se verifica que fecha actual sea igual o mayor a la fecha inicial

            // Verificar año
            if (Integer.parseInt(strsini[2]) <= Integer.parseInt(strsAct[2])) {
                //Verificar mes
                if (Integer.parseInt(strsini[2]) == Integer.parseInt(strsAct[2])) {
                    // The condition at the next level repeats this one, so the block below always
                    // runs when the start month is not after the current month.
                    if (Integer.parseInt(strsini[1]) <= Integer.parseInt(strsAct[1])) {
                        // Si mes y año son iguales se verifica los dias
                        if (Integer.parseInt(strsini[1]) <= Integer.parseInt(strsAct[1])) {
                            // A current day written exactly as 00 is in range for any month from
                            // the start month onwards in the same year, with no day comparison.
                            // For example, start 15/06/2016 and current 00/06/2016 returns true. A
                            // single 0 does not match this string test.
                            if (strsAct[0].equalsIgnoreCase("00")){
                                return true;
                            }
                            if (Integer.parseInt(strsini[1]) < Integer.parseInt(strsAct[1])) {
                                return true;
                            } else {
                                // When year and month are the same, the day decides; equal days
                                // count, so the start date itself is in range.
                                if (Integer.parseInt(strsini[0]) <= Integer.parseInt(strsAct[0])) {
                                    return true;
                                } else if (Integer.parseInt(strsini[0]) > Integer.parseInt(strsAct[0])) {
                                    return false;
                                }
                            }
                        }
                    } else if (Integer.parseInt(strsini[1]) > Integer.parseInt(strsAct[1])) {
                        return false;
                    }
                } else {
                    //Si el año de la fecha inicio es menor al año actual, la fecha esta en rango
                    return true;
                }
            } else if (Integer.parseInt(strsini[2]) > Integer.parseInt(strsAct[2])) {
                return false;
            }
        }else{

            // Si existe fecha final, primero se verifica que la fecha actual sea igual o mayor a la fecha inicial
            if (Integer.parseInt(strsini[2]) <= Integer.parseInt(strsAct[2])) {
                // In the same year as the start, month and day must meet the start bound before
                // the end bound is tested. A start year before the current year goes straight to
                // the check against the end date only, further down.
                if (Integer.parseInt(strsini[2]) == Integer.parseInt(strsAct[2])) {
                    if (Integer.parseInt(strsini[1]) <= Integer.parseInt(strsAct[1])) {
                        // A start day of 00 skips the end check only when the end year is later
                        if (strsini[0].equalsIgnoreCase("00") && Integer.parseInt(strsFin[2]) > Integer.parseInt(strsAct[2])){
                            return true;
                        }
                        // An earlier start month already meets the start bound, so only the end
                        // bound is compared. The same end comparison appears three times in this
                        // branch, once for each way the start bound can be met.
                        if (Integer.parseInt(strsini[1]) < Integer.parseInt(strsAct[1])) {
                            // Luego se verifica que la fecha actual sea menor o igual a la fecha final
                            if (Integer.parseInt(strsFin[2]) >= Integer.parseInt(strsAct[2])) {
                                if (Integer.parseInt(strsFin[2]) == Integer.parseInt(strsAct[2])) {
                                    if (Integer.parseInt(strsFin[1]) >= Integer.parseInt(strsAct[1])) {
                                        if (Integer.parseInt(strsFin[1]) > Integer.parseInt(strsAct[1])) {
                                            return true;
                                        } else {
                                            // When the end month is the same, the end day is
                                            // inclusive, so a current date equal to the end date
                                            // returns true.
                                            if (Integer.parseInt(strsFin[0]) >= Integer.parseInt(strsAct[0])) {
                                                return true;
                                            } else if (Integer.parseInt(strsFin[0]) < Integer.parseInt(strsAct[0])) {
                                                return false;
                                            }
                                        }
                                    } else if (Integer.parseInt(strsFin[1]) < Integer.parseInt(strsAct[1])) {
                                        return false;
                                    }
                                } else {
                                    return true;
                                }
                            } else if (Integer.parseInt(strsFin[2]) < Integer.parseInt(strsAct[2])) {
                                return false;
                            }
                        } else if (Integer.parseInt(strsini[0]) <= Integer.parseInt(strsAct[0])) {
                            if (Integer.parseInt(strsFin[2]) >= Integer.parseInt(strsAct[2])) {
                                if (Integer.parseInt(strsFin[2]) == Integer.parseInt(strsAct[2])) {
                                    if (Integer.parseInt(strsFin[1]) >= Integer.parseInt(strsAct[1])) {
                                        if (Integer.parseInt(strsFin[1]) > Integer.parseInt(strsAct[1])) {
                                            return true;
                                        } else {
                                            if (Integer.parseInt(strsFin[0]) >= Integer.parseInt(strsAct[0])) {
                                                return true;
                                            } else if (Integer.parseInt(strsFin[0]) < Integer.parseInt(strsAct[0])) {
                                                return false;
                                            }
                                        }
                                    } else if (Integer.parseInt(strsFin[1]) < Integer.parseInt(strsAct[1])) {
                                        return false;
                                    }
                                } else {
                                    return true;
                                }
                            } else if (Integer.parseInt(strsFin[2]) < Integer.parseInt(strsAct[2])) {
                                return false;
                            }
                        } else if (Integer.parseInt(strsini[0]) > Integer.parseInt(strsAct[0])) {
                            return false;
                        }
                    } else if (Integer.parseInt(strsini[1]) > Integer.parseInt(strsAct[1])) {
                        return false;
                    }
                } else {
                    // Si el año de la fecha final es >= año actual
                    if (Integer.parseInt(strsFin[2]) >= Integer.parseInt(strsAct[2])) {
                        // comparamos el mes
                        if (Integer.parseInt(strsFin[2]) == Integer.parseInt(strsAct[2])) {
                            if (Integer.parseInt(strsFin[1]) >= Integer.parseInt(strsAct[1])) {
                                if (Integer.parseInt(strsFin[1]) > Integer.parseInt(strsAct[1])) {
                                    return true;
                                } else {
                                    if (Integer.parseInt(strsFin[0]) >= Integer.parseInt(strsAct[0])) {
                                        return true;
                                    } else if (Integer.parseInt(strsFin[0]) < Integer.parseInt(strsAct[0])) {
                                        return false;
                                    }
                                }
                            } else if (Integer.parseInt(strsFin[1]) < Integer.parseInt(strsAct[1])) {
                                return false;
                            }
                        } else {
                            // The end year is after the current year, so any month and day of the
                            // current year is in range.
                            return true;
                        }
                    } else if (Integer.parseInt(strsFin[2]) < Integer.parseInt(strsAct[2])) {
                        return false;
                    }
                }
            } else if (Integer.parseInt(strsini[2]) > Integer.parseInt(strsAct[2])) {
                return false;
            }
        }
        // Each comparison chain above returns for every numeric outcome; this return is only here
        // because the compiler requires one.
        return false;
    }
}
