package ec.gov.sri.dimm.deviva.validacion.util;

import ec.gov.sri.analisis.Critica;
import ec.gov.sri.analisis.Severidad;
import ec.gov.sri.anexo.validacion.CriticasType;
import ec.gov.sri.anexo.validacion.CriticasTypeCol;
import ec.gov.sri.anexo.validacion.Resultado;
import ec.gov.sri.rig.exception.ExcepcionServicio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ResultadoUtils {
	/**
	 * Este metodo nos permite transformar un objeto Resultado en una coleccion de objetos Critica
	 * @param resultado
	 * @return
	 */
	public static Collection<Critica> transformar(Resultado resultado){
		// This check sits outside the try, so a null Resultado raises ExcepcionServicio instead of
		// returning null.
		if (resultado == null) {
			throw new ExcepcionServicio("El Resultado obtenido no puede ser null!");
		}
		// Any exception while reading the críticas, such as a null collection, is raised as an
		// ExcepcionServicio too.
		try {
			Collection<Critica> criticasNuevas = new ArrayList<Critica>();
			CriticasTypeCol criticas = resultado.getCriticas();
			for (Iterator iter = criticas.getIterator(); iter.hasNext(); ) {
				CriticasType critica = (CriticasType)iter.next();
				// Críticas with a null or blank description are dropped, and a kept description is
				// copied untrimmed.
				if(critica.getDescripcion() != null && !"".equals(critica.getDescripcion().trim())){
					Critica criticaNueva = new Critica();
					criticaNueva.setDescripcion(critica.getDescripcion());
					criticaNueva.setSeveridad(crearSeveridad(critica.getSeveridad()));
					criticasNuevas.add(criticaNueva);
				}
			}
			
			return criticasNuevas;
		} catch (Exception e) {
			throw new ExcepcionServicio("No se pudieron leer las criticas del Resultado: " + e);
		}
	}
	
	
	
	/**
	 * This method troca the Object to String.
	 * 
	 * @param valor BigDecimal.
	 * @return String.
	 */
	public static String bigDecimalToString(BigDecimal valor) {
		if (valor != null) {
			return valor.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Severity 2 maps to ADVERTENCIA and 3 to COMENTARIO. Severities 0 and 1 and any other value
	 * map to ERROR.
	 */
	private static Severidad crearSeveridad(long severidad){
		Severidad resultado;
		if(severidad == 0){ 
			resultado = Severidad.ERROR;	
		}else if(severidad==1){
			resultado = Severidad.ERROR;
		}else if(severidad==2){
			resultado = Severidad.ADVERTENCIA;
		}else if(severidad==3){
			resultado = Severidad.COMENTARIO;
		}else{
			resultado = Severidad.ERROR;
		}
		
		
		return resultado;
	}
	
	/**
	 * Dates are "dd/mm/yyyy" strings split on "/", so index 0 is the day, 1 the month and 2 the
	 * year. fechaInicio and fechaActual must be non-empty. An empty fechaFin means the range has
	 * no end.
	 */
	public static boolean between(String fechaInicio, String fechaFin, String fechaActual){
		String[] inicio = null;
		String[] fin = null;
		String[] actual = null;
		
		if (fechaInicio != null && !fechaInicio.equalsIgnoreCase("")) {
			inicio = fechaInicio.split("/");
		}
		
		if (fechaFin != null && !fechaFin.equalsIgnoreCase("")) {
			fin = fechaFin.split("/");
		}
		
		if (fechaActual != null && !fechaActual.equalsIgnoreCase("")) {
			actual = fechaActual.split("/");
		}
			
		// With an end date, the current date must be on or after the start and on or before the
		// end. Each is compared by year, then month, then day.
		if(fechaFin != null && !fechaFin.equalsIgnoreCase("")){
			//año de inicio <= año actual
			if(Integer.parseInt(inicio[2])<=Integer.parseInt(actual[2])){
				//si los años de inicio y lactual son iguales revisar meses
				if(Integer.parseInt(inicio[2])==Integer.parseInt(actual[2])){
					//mes de inicio <= mes de hoy
					if(Integer.parseInt(inicio[1])<=Integer.parseInt(actual[1])){
						//si el dia es 00 y el año de fin es posterior
						if(inicio[0].equalsIgnoreCase("00") && Integer.parseInt(fin[2])>Integer.parseInt(actual[2])){
							return true;
						}else{
							// When the start month is earlier, only the end date decides. For
							// example, inicio 15/01/2022, fin 10/03/2022 and actual 05/03/2022
							// give true, because the years and months match and 10 >= 5.
							if(Integer.parseInt(inicio[1])<Integer.parseInt(actual[1])){
								if(Integer.parseInt(fin[2])>=Integer.parseInt(actual[2])){
									if(Integer.parseInt(fin[2])!=Integer.parseInt(actual[2])){
										return true;
									//si los años de fin y lactual son iguales revisar meses
									}else{
										if(Integer.parseInt(fin[1])>=Integer.parseInt(actual[1])){
											//si los meses de fin y lactual son iguales revisar dias
											if(Integer.parseInt(fin[1])>Integer.parseInt(actual[1])){
												return true;
											}else{
												if(Integer.parseInt(fin[0])>=Integer.parseInt(actual[0])){
													return true;
												}else if(Integer.parseInt(fin[0])<Integer.parseInt(actual[0])){
													return false;
												}
											}
										}else if(Integer.parseInt(fin[1])<Integer.parseInt(actual[1])){
											return false;
										}
									}
								}else if(Integer.parseInt(fin[2])<Integer.parseInt(actual[2])){
									return false;
								}
							}else{//si son iguales comparo dias
								if(Integer.parseInt(inicio[0])<=Integer.parseInt(actual[0])){
									if(Integer.parseInt(fin[2])>=Integer.parseInt(actual[2])){
										if(Integer.parseInt(fin[2])!=Integer.parseInt(actual[2])){
											return true;
										//si los años de fin y lactual son iguales revisar meses
										}else{
											if(Integer.parseInt(fin[1])>=Integer.parseInt(actual[1])){
												//si los meses de fin y lactual son iguales revisar dias
												if(Integer.parseInt(fin[1])>Integer.parseInt(actual[1])){
													return true;
												}else{
													if(Integer.parseInt(fin[0])>=Integer.parseInt(actual[0])){
														return true;
													}else if(Integer.parseInt(fin[0])<Integer.parseInt(actual[0])){
														return false;
													}
												}
											}else if(Integer.parseInt(fin[1])<Integer.parseInt(actual[1])){
												return false;
											}
										}
									}else if(Integer.parseInt(fin[2])<Integer.parseInt(actual[2])){
										return false;
									}
								}else if(Integer.parseInt(inicio[0])>Integer.parseInt(actual[0])){
									return false;
								}
							}
						}
					}else if(Integer.parseInt(inicio[1])>Integer.parseInt(actual[1])){
						return false;
					}
				}else{
					// When the start year is earlier, only the end date decides.
					if(Integer.parseInt(fin[2])>=Integer.parseInt(actual[2])){
						if(Integer.parseInt(fin[2])!=Integer.parseInt(actual[2])){
							return true;
						//si los años de fin y lactual son iguales revisar meses
						}else{
							if(Integer.parseInt(fin[1])>=Integer.parseInt(actual[1])){
								//si los meses de fin y lactual son iguales revisar dias
								if(Integer.parseInt(fin[1])>Integer.parseInt(actual[1])){
									return true;
								}else if(Integer.parseInt(fin[0])>=Integer.parseInt(actual[0])){
									return true;
								}else if(Integer.parseInt(fin[0])<Integer.parseInt(actual[0])){
									return false;
								}
							}else if(Integer.parseInt(fin[1])<Integer.parseInt(actual[1])){
								return false;
							}
						}
					}else if(Integer.parseInt(fin[2])<Integer.parseInt(actual[2])){
						return false;
					}
				}
			//año de inicio > año de hoy
			}else if(Integer.parseInt(inicio[2])>Integer.parseInt(actual[2])){
				return false;
			}
		}else{
			
			// With no end date, the only test is that the current date is on or after the start. A
			// current day of "00" accepts any day in the start month.
			if(Integer.parseInt(inicio[2])<=Integer.parseInt(actual[2])){
				if(Integer.parseInt(inicio[2])==Integer.parseInt(actual[2])){
					if(Integer.parseInt(inicio[1])<=Integer.parseInt(actual[1])){
						if(Integer.parseInt(inicio[1])<=Integer.parseInt(actual[1])){
							if(actual[0].equalsIgnoreCase("00")){
								return true;
							}else{
								if(Integer.parseInt(inicio[1])<Integer.parseInt(actual[1])){
									return true;
								}else{
									if(Integer.parseInt(inicio[0])<=Integer.parseInt(actual[0])){
										return true;
									}else if(Integer.parseInt(inicio[0])>Integer.parseInt(actual[0])){
										return false;
									}
								}	
							}
						}else if(Integer.parseInt(inicio[1])>Integer.parseInt(actual[1])){
							return false;
						}
					}else if(Integer.parseInt(inicio[2])>Integer.parseInt(actual[2])){
						return false;
					}
				}else{
					return true;
				}
			}
		}
			
		// This is reached when no branch returned a result.
		return false;
	}
	
	/**
	 * Formatea un Double a un número decimal con el número de decimales enviados
	 * @param pValue
	 * @param decimales
	 * @return
	 */
	public static Double formatoNumeroXDecimal(Double pValue, int decimales){
		// BigDecimal.valueOf goes through Double.toString, so 2.675 becomes 2.675 and rounds
		// HALF_UP to 2.68, not to the 2.67 its binary expansion would give. pValue must not be
		// null.
		BigDecimal decimal = BigDecimal.valueOf(pValue);
		return new Double(decimal.setScale(decimales, BigDecimal.ROUND_HALF_UP).doubleValue());
	}
	
	/**
	 * Formatea un BigDecimal a un número decimal con el número de decimales enviados
	 * @param decimal
	 * @param decimales
	 * @return
	 */
	public static BigDecimal formatoNumeroXBigDec(BigDecimal decimal, int decimales){
		// The value passes through double first, so digits beyond double precision are lost before
		// rounding. decimal must not be null.
		BigDecimal escalado = BigDecimal.valueOf(decimal.doubleValue());
		return escalado.setScale(decimales, BigDecimal.ROUND_HALF_UP);
	}
	
	/**
     * Aplica las validaciones que se muestran a continuacion al Tipo de Identificacion y 
     * al Numero de Identificacion:
     * - Si el TipoIdentificacion es R entonces el numero de identificacion debe ser un RUC valido
     * @param tipoId
     * @param numeroId
     * @return
     */
    public static List<String> validarIdentificacion(String tipoId, String numeroId){
        // Only type "R" is checked, and it needs exactly 13 characters ending in "001". Other
        // types or null arguments give an empty list, and at most one error is ever added.
        List<String> errores = new ArrayList<String>();
        
        if(tipoId != null && numeroId != null){
            if("R".equals(tipoId)){
                if(numeroId.length() == 13){
                    if(!numeroId.endsWith("001")){
                        errores.add("El número de Identificación no es un RUC válido");
                    }
                } else{
                    errores.add("El número de Identificación debe tener 13 dígitos");
                }
            }
        }
        
        return errores;
    }
}
